/*
 * An unchecked exception for a refused login, so callers need not declare it; it carries only a
 * message.
 */
package org.n52.security.authentication;

/**
 * Thrown when a login fails.
 */
public class AuthenticationException extends RuntimeException {

	private static final long	serialVersionUID	= 1L;

	/**
	 * @param message tells why the login failed
	 */
	public AuthenticationException(String message) {
		super(message);
	}
}
