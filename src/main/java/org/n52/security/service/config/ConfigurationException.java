/*
 * An unchecked exception for a security configuration that cannot be read or applied. The
 * two-argument form keeps the underlying error as its cause.
 */
package org.n52.security.service.config;

/**
 * Thrown when the security configuration cannot be read or applied.
 */
public class ConfigurationException extends RuntimeException {

	private static final long	serialVersionUID	= 1L;

	/**
	 * @param message tells what is wrong with the configuration
	 */
	public ConfigurationException(String message) {
		super(message);
	}

	/**
	 * @param message tells what is wrong with the configuration
	 * @param cause the error that made the configuration fail
	 */
	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
