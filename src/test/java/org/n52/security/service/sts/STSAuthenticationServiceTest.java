/*
 * Tests the STS service built from the XML configuration on the classpath: its login through JAAS,
 * the SAML issuer parameter it adds to an Axis2 service, and its failure cases. JUnit creates a
 * new instance for each test method, so every test gets a fresh config and service. Because of
 * that, release and the setter calls in one test do not affect the others.
 */
package org.n52.security.service.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;

import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisService;
import org.apache.rahas.TrustException;
import org.apache.rahas.impl.util.SAMLCallbackHandler;
import org.apache.ws.security.WSPasswordCallback;
import org.junit.Test;
import org.n52.security.authentication.AuthenticationException;
import org.n52.security.authentication.UsernamePasswordCredential;
import org.n52.security.authentication.callbacks.CredentialsCallbackHandler;
import org.n52.security.authentication.principals.AttributePrincipal;
import org.n52.security.authentication.principals.RolePrincipal;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.XmlSecurityConfig;

/**
 * The STS service config that XmlSecurityConfig builds from the shipped
 * security-config.xml: its JAAS login and its SAML issuer config.
 */
public class STSAuthenticationServiceTest {

	/**
	 * The configuration is parsed for each test instance, so a missing resource or a bad
	 * configuration makes every test fail at construction with ConfigurationException.
	 */
	private SecurityConfig					m_config	= new XmlSecurityConfig(getClass()
																	.getResourceAsStream("/security-config.xml"));

	/**
	 * If the configuration has no entry under SERVICENAME, this throws NullPointerException at
	 * construction.
	 */
	private STSAuthenticationService	m_service	= (STSAuthenticationService) m_config
																	.getServiceConfig(STSAuthenticationService.SERVICENAME)
																	.getInstance();

	/**
	 * Takes the same path as a real request: the credentials go into a CredentialsCallbackHandler,
	 * then the service's login runs.
	 */
	private Subject login(String user, String password) {
		CredentialsCallbackHandler handler = new CredentialsCallbackHandler();
		handler.add(new UsernamePasswordCredential(user, password));
		return m_service.login(handler).getSubject();
	}

	@Test
	public void loginGivesTheUsersRolesAndAttributes() {
		Subject subject = login("alice", "wonderland");
		// A TreeSet sorts the strings so that the assertion does not depend on the order of the
		// Subject's principal set; the attribute strings sort before the ones starting with
		// "role".
		Set principals = new TreeSet();
		for (Iterator i = subject.getPrincipals(RolePrincipal.class).iterator(); i.hasNext();) {
			principals.add("role " + ((RolePrincipal) i.next()).getName());
		}
		for (Iterator i = subject.getPrincipals(AttributePrincipal.class).iterator(); i.hasNext();) {
			AttributePrincipal attribute = (AttributePrincipal) i.next();
			principals.add(attribute.getName() + "=" + attribute.getValue());
		}
		// Two values of one attribute give two principals with the same name, and the roles come
		// from the comma-separated roles entry.
		assertEquals("[organisation=52north, organisation=university, role admin, role user]",
			principals.toString());
	}

	@Test
	public void loginRefusesWrongPasswordAndUnknownUser() {
		// A wrong password and an unknown user must both end in AuthenticationException.
		assertThrows(AuthenticationException.class, () -> login("alice", "wrong"));
		assertThrows(AuthenticationException.class, () -> login("carol", "wonderland"));
	}

	@Test
	public void configSAMLIssuerAddsTheConfiguredIssuer() throws Exception {
		AxisService service = new AxisService("STS");
		m_service.configSAMLIssuer(service);
		// The issuer configuration is read as XML text, so the checks below are substring matches
		// on the element's toString.
		String config = service.getParameter("saml-issuer-config").getParameterElement().toString();
		for (String expected : new String[] { "<issuerName>STS</issuerName>",
			"<issuerKeyAlias>sts</issuerKeyAlias>", "<keySize>256</keySize>",
			"<service alias=\"sts\">*</service>", "<timeToLive>600000</timeToLive>",
			"<dataCallbackHandlerClass>" + BasicSAMLCallbackHandler.class.getName() }) {
			// Passing config as the message prints the whole configuration whenever an expected
			// element is absent.
			assertTrue(config, config.contains(expected));
		}
	}

	@Test
	public void configSAMLIssuerFailsForAHandlerItCannotCreate() {
		AxisService service = new AxisService("STS");
		// The handler class set here is one the service cannot create, so configSAMLIssuer must
		// throw.
		m_service.setDataCallbackHandlerClass(SAMLCallbackHandler.class.getName());
		assertThrows(TrustException.class, () -> m_service.configSAMLIssuer(service));
		// A failed configuration must leave no issuer parameter on the service.
		assertNull(service.getParameter("saml-issuer-config"));
	}

	@Test
	public void unsetRoleAttributeNameFails() {
		// A service created directly, without configuration, has no role attribute name, so asking
		// for one must throw.
		assertThrows(IllegalStateException.class,
			() -> new STSAuthenticationService().getSAMLRoleAttributeName());
	}

	@Test
	public void passwordCallbackWithoutServiceConfigFails() {
		// After release the config holds no service entries, so the password callback handler
		// cannot find the STS and must raise a fault.
		m_config.release();
		Callback[] callbacks = { new WSPasswordCallback("alice", "wonderland", null,
			WSPasswordCallback.USERNAME_TOKEN_UNKNOWN) };
		assertThrows(AxisFault.class, () -> new STSPasswordCallbackHandler(m_config)
			.handle(callbacks));
	}
}
