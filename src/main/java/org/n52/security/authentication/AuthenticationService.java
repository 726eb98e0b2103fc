package org.n52.security.authentication;

import javax.security.auth.callback.CallbackHandler;

/**
 * A service that authenticates the credentials a {@link CallbackHandler}
 * answers.
 */
public interface AuthenticationService {

	/**
	 * @param handler answers the callbacks of the login
	 * @return the context of the authenticated user
	 * @throws AuthenticationException if the credentials are not accepted
	 */
	AuthenticationContext login(CallbackHandler handler);
}
