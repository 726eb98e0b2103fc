/*
 * A principal naming one role of an authenticated user; PropertiesLoginModule adds one for each
 * role it lists.
 */
package org.n52.security.authentication.principals;

import java.security.Principal;

/**
 * A role of the authenticated user.
 */
public class RolePrincipal implements Principal {

	private String	m_name;

	/**
	 * @param name the name of the role
	 */
	public RolePrincipal(String name) {
		this.m_name = name;
	}

	/**
	 * @return the name of the role
	 */
	public String getName() {
		return this.m_name;
	}
}
