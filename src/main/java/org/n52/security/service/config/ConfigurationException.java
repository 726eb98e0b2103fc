package org.n52.security.service.config;

/**
 * Thrown when the security configuration cannot be read.
 */
public class ConfigurationException extends RuntimeException {

	private static final long	serialVersionUID	= 1L;

	/**
	 * @param message tells what is wrong with the configuration
	 */
	public ConfigurationException(String message) {
		super(message);
	}
}
