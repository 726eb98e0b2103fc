/*
 * A JAAS login module that checks a name and password against a properties file, then puts that
 * user's role and attribute principals on the Subject. The name and password come through the
 * CallbackHandler. JAAS calls initialize first, then login, then commit or abort, and logout
 * undoes commit. login loads the file and records the accepted user name. commit reads that user's
 * entries from the same loaded Properties and keeps every principal it adds in a list, so that
 * logout and abort remove exactly those.
 */
package org.n52.security.authentication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.n52.security.authentication.principals.AttributePrincipal;
import org.n52.security.authentication.principals.RolePrincipal;

/**
 * A JAAS {@link LoginModule} that checks the user against the properties file
 * named by the option <code>userFile</code>:
 * <code>&lt;user&gt;.password</code>, <code>&lt;user&gt;.roles</code> and
 * <code>&lt;user&gt;.attribute.&lt;name&gt;</code>, lists separated by commas.
 * On commit it adds a {@link RolePrincipal} per role and an
 * {@link AttributePrincipal} per attribute value.
 */
public class PropertiesLoginModule implements LoginModule {

	private Subject			m_subject;

	private CallbackHandler	m_handler;

	private String			m_userFile;

	private Properties		m_users		= new Properties();

	private String			m_username;

	/**
	 * These are the principals this module added to the Subject, tracked so that logout removes
	 * only its own and never those of other modules.
	 */
	private List			m_principals	= new ArrayList();

	/**
	 * @see LoginModule#initialize(Subject, CallbackHandler, Map, Map)
	 */
	public void initialize(Subject subject, CallbackHandler handler, Map sharedState,
		Map options) {
		this.m_subject = subject;
		this.m_handler = handler;
		// The user file path is read from the options of the JAAS entry; the file is opened again
		// on every login.
		this.m_userFile = (String) options.get("userFile");
	}

	/**
	 * @see LoginModule#login()
	 */
	public boolean login() throws LoginException {
		NameCallback name = new NameCallback("user name");
		PasswordCallback password = new PasswordCallback("password", false);
		try {
			// Both callbacks go in one handle call, and a handler that rejects either one makes
			// login fail with LoginException.
			m_handler.handle(new Callback[] { name, password });
			InputStream in = new FileInputStream(m_userFile);
			try {
				// Every login loads into the same Properties object, so entries from earlier loads
				// stay unless the file overwrites them.
				m_users.load(in);
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			throw new LoginException(e.toString());
		}
		catch (UnsupportedCallbackException e) {
			throw new LoginException(e.toString());
		}
		String expected = m_users.getProperty(name.getName() + ".password");
		// A user with no password entry and a wrong password both end in the same
		// FailedLoginException.
		if (expected == null || !expected.equals(new String(password.getPassword()))) {
			throw new FailedLoginException("wrong user name or password");
		}
		m_username = name.getName();
		return true;
	}

	/**
	 * @see LoginModule#commit()
	 */
	public boolean commit() {
		// A missing roles entry defaults to the empty string, which splits into one empty element
		// that the length check skips; for example, "admin, ,user" gives the roles admin and user.
		String[] roles = m_users.getProperty(m_username + ".roles", "").split(",");
		for (int i = 0; i < roles.length; i++) {
			if (roles[i].trim().length() > 0) {
				m_principals.add(new RolePrincipal(roles[i].trim()));
			}
		}
		String prefix = m_username + ".attribute.";
		for (Iterator keys = m_users.stringPropertyNames().iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			if (key.startsWith(prefix)) {
				// Each value becomes its own principal, trimmed but not checked for emptiness; for
				// example, key user.attribute.organisation with value "a, b" gives organisation=a
				// and organisation=b.
				String[] values = m_users.getProperty(key).split(",");
				for (int i = 0; i < values.length; i++) {
					m_principals.add(new AttributePrincipal(key.substring(prefix.length()),
						values[i].trim()));
				}
			}
		}
		m_subject.getPrincipals().addAll(m_principals);
		return true;
	}

	/**
	 * @see LoginModule#abort()
	 */
	public boolean abort() {
		return logout();
	}

	/**
	 * @see LoginModule#logout()
	 */
	public boolean logout() {
		// This removes only this module's principals and then forgets them, so a second call
		// removes nothing.
		m_subject.getPrincipals().removeAll(m_principals);
		m_principals.clear();
		return true;
	}
}
