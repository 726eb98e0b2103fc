/*
 * Returns the SecurityConfig that a service host stored as a parameter of the Axis2 service
 * handling the current message, under the key from WebSecurityConfigUtil, or null if none was
 * stored.
 */
package org.n52.security.service.config.support.axis2;

import org.apache.axis2.context.MessageContext;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.support.WebSecurityConfigUtil;

/**
 * Finds the {@link SecurityConfig} of an Axis2 service.
 */
public class Axis2SecurityConfigUtil {

	/**
	 * @param msgCtx the context of the current message
	 * @return the SecurityConfig stored on the message's service, or null
	 */
	public static SecurityConfig getSecurityConfig(MessageContext msgCtx) {
		return (SecurityConfig) msgCtx.getAxisService().getParameterValue(
			WebSecurityConfigUtil.SECURITYCONFIG_CONTEXT_KEY);
	}
}
