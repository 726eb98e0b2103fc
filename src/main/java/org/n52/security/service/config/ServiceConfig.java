/*
 * Holds one service instance created from the configuration and hands it out either as a plain
 * Object or cast to AuthenticationService. The cast throws ClassCastException if the instance is
 * of another type.
 */
package org.n52.security.service.config;

import org.n52.security.authentication.AuthenticationService;

/**
 * A configured service: the instance created from the configured class.
 */
public class ServiceConfig {

	private Object	m_instance;

	/**
	 * @param instance the configured instance
	 */
	public ServiceConfig(Object instance) {
		this.m_instance = instance;
	}

	/**
	 * @return the configured instance
	 */
	public Object getInstance() {
		return this.m_instance;
	}

	/**
	 * @return the configured instance as {@link AuthenticationService}
	 */
	public AuthenticationService getAuthenticationService() {
		return (AuthenticationService) this.m_instance;
	}
}
