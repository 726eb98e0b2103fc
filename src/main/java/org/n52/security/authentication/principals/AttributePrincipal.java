/*
 * A principal for one attribute value of a user. An attribute with several values is held as
 * several principals that share the same name, which is how PropertiesLoginModule adds them.
 */
package org.n52.security.authentication.principals;

import java.security.Principal;

/**
 * One value of an attribute of the authenticated user.
 */
public class AttributePrincipal implements Principal {

	private String	m_name;

	private String	m_value;

	/**
	 * @param name the name of the attribute
	 * @param value the value of the attribute
	 */
	public AttributePrincipal(String name, String value) {
		this.m_name = name;
		this.m_value = value;
	}

	/**
	 * @return the name of the attribute
	 */
	public String getName() {
		return this.m_name;
	}

	/**
	 * @return the value of the attribute
	 */
	public String getValue() {
		return this.m_value;
	}
}
