package org.n52.security.service.config;

/**
 * The security configuration: the configured services by name.
 */
public interface SecurityConfig {

	/**
	 * @param name the name of the service config
	 * @return the {@link ServiceConfig} of that name, or null if there is none
	 */
	ServiceConfig getServiceConfig(String name);

	/**
	 * Lets the service configs go.
	 */
	void release();
}
