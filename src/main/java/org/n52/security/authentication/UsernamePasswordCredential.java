/*
 * Holds a user name and its plain-text password. CredentialsCallbackHandler uses it to answer the
 * name and password callbacks of a login without any user interaction.
 */
package org.n52.security.authentication;

/**
 * A user name with its password.
 */
public class UsernamePasswordCredential {

	private String	m_username;

	private String	m_password;

	/**
	 * @param username the name of the user
	 * @param password the password in plain text
	 */
	public UsernamePasswordCredential(String username, String password) {
		this.m_username = username;
		this.m_password = password;
	}

	/**
	 * @return the name of the user
	 */
	public String getUsername() {
		return this.m_username;
	}

	/**
	 * @return the password in plain text
	 */
	public String getPassword() {
		return this.m_password;
	}
}
