package org.n52.security.service.config.support;

/**
 * Where a service host keeps the {@link org.n52.security.service.config.SecurityConfig}.
 */
public class WebSecurityConfigUtil {

	/**
	 * The key under which the SecurityConfig is stored in the service's context.
	 */
	public static final String	SECURITYCONFIG_CONTEXT_KEY	= "org.n52.security.service.config.SecurityConfig";
}
