package org.n52.security.service.sts;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.axis2.AxisFault;
import org.apache.ws.security.WSPasswordCallback;
import org.n52.security.authentication.AuthenticationException;
import org.n52.security.authentication.AuthenticationService;
import org.n52.security.authentication.UsernamePasswordCredential;
import org.n52.security.authentication.callbacks.CredentialsCallbackHandler;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;

/**
 * The is the {@link CallbackHandler} for the SAML STS.
 * <p>
 * It uses the {@link AuthenticationService} from the given
 * {@link SecurityConfig} (ServiceConfiguration) to authenticate the
 * credentials of incoming username tokens.
 * 
 */
public class STSPasswordCallbackHandler implements CallbackHandler {

	private SecurityConfig	m_securityConfig;

	/**
	 * @param config The {@link SecurityConfig} to use for this
	 *        {@link CallbackHandler}
	 */
	public STSPasswordCallbackHandler(SecurityConfig config) {
		this.m_securityConfig = config;
	}

	/**
	 * Empty Constructor.
	 */
	public STSPasswordCallbackHandler() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
	 */
	public void handle(Callback[] callbacks) throws IOException,
																					UnsupportedCallbackException, AuthenticationException {

		for (int i = 0; i < callbacks.length; i++) {
			// Every callback must be a WSPasswordCallback, or this cast throws ClassCastException.
			WSPasswordCallback pwcb = (WSPasswordCallback) callbacks[i];

			String id = pwcb.getIdentifer();
			// Only USERNAME_TOKEN_UNKNOWN callbacks trigger a login. All others leave the loop
			// without any check.
			if (pwcb.getUsage() == WSPasswordCallback.USERNAME_TOKEN_UNKNOWN) {
				String password = pwcb.getPassword();

				CredentialsCallbackHandler ccbh = new CredentialsCallbackHandler();
				ccbh.add(new UsernamePasswordCredential(id, password));

				// This field is null when the no-argument constructor was used, and that case is
				// reported as AxisFault.
				if (this.m_securityConfig == null) {
					throw new AxisFault("No SecurityConfiguration found");
				}
				if (getSecurityServiceConfig() == null) {
					throw new AxisFault("No ServiceConfiguration found, please configure it appropriately.");
				}

				AuthenticationService auth = getSecurityServiceConfig()
					.getAuthenticationService();
				// The returned context is not used. Only an exception from login ends the loop
				// early.
				auth.login(ccbh);
			}

		}

	}

	/**
	 * This methods resolves the {@link ServiceConfig} from the
	 * {@link SecurityConfig}
	 * 
	 * @return The corresponding {@link ServiceConfig}
	 */
	protected ServiceConfig getSecurityServiceConfig() {
		return this.m_securityConfig.getServiceConfig(STSAuthenticationService.SERVICENAME);
	}

}
