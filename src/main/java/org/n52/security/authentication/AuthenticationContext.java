/*
 * Holds the JAAS Subject that a successful login produced, so that callers of an
 * AuthenticationService can read the principals it carries.
 */
package org.n52.security.authentication;

import javax.security.auth.Subject;

/**
 * The result of a successful login.
 */
public class AuthenticationContext {

	private Subject	m_subject;

	/**
	 * @param subject the authenticated {@link Subject}
	 */
	public AuthenticationContext(Subject subject) {
		this.m_subject = subject;
	}

	/**
	 * @return the authenticated {@link Subject} with its principals
	 */
	public Subject getSubject() {
		return this.m_subject;
	}
}
