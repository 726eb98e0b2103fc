/*
 * Answers JAAS name and password callbacks from one stored UsernamePasswordCredential, so that
 * code which already holds the credentials can drive a login. add must be called before handle.
 */
package org.n52.security.authentication.callbacks;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.n52.security.authentication.UsernamePasswordCredential;

/**
 * A {@link CallbackHandler} that answers the name and password callbacks of a
 * login from a {@link UsernamePasswordCredential}.
 */
public class CredentialsCallbackHandler implements CallbackHandler {

	private UsernamePasswordCredential	m_credential;

	/**
	 * @param credential the credential to answer the callbacks with
	 */
	public void add(UsernamePasswordCredential credential) {
		// Replaces any earlier credential, so only the last one added is used.
		this.m_credential = credential;
	}

	/**
	 * @see CallbackHandler#handle(Callback[])
	 */
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			// Callbacks are answered in the order given; any other callback type stops the loop
			// with UnsupportedCallbackException, and the callbacks before it stay filled.
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback) callbacks[i]).setName(m_credential.getUsername());
			}
			else if (callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback) callbacks[i]).setPassword(m_credential.getPassword()
					.toCharArray());
			}
			else {
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
}
