/*
 * Authenticates by running a named JAAS login configuration against the caller's CallbackHandler,
 * then wraps the resulting Subject in an AuthenticationContext. setLoginConfigurationName must be
 * called before login.
 */
package org.n52.security.authentication;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * An {@link AuthenticationService} that runs the login modules of an entry of
 * the JVM's JAAS configuration (<code>java.security.auth.login.config</code>).
 */
public class JAASAuthenticationService implements AuthenticationService {

	private String	m_loginConfigurationName;

	/**
	 * @param loginConfigurationName the name of the JAAS configuration entry
	 */
	public void setLoginConfigurationName(String loginConfigurationName) {
		this.m_loginConfigurationName = loginConfigurationName;
	}

	/**
	 * Logs in through the configured JAAS entry.
	 * 
	 * @see AuthenticationService#login(CallbackHandler)
	 */
	public AuthenticationContext login(CallbackHandler handler) {
		try {
			// Each call builds a new LoginContext, so no login state is shared between calls.
			LoginContext loginContext = new LoginContext(m_loginConfigurationName, handler);
			loginContext.login();
			return new AuthenticationContext(loginContext.getSubject());
		}
		catch (LoginException e) {
			// Only the message of the LoginException is kept; it is not chained as the cause.
			throw new AuthenticationException("login failed: " + e.getMessage());
		}
	}
}
