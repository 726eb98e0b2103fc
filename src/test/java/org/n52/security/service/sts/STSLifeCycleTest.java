/*
 * End-to-end tests of the deployed STS. An Axis2 server is started on the built repository, and
 * token requests are posted to it over HTTP. The responses are checked for the expected SAML
 * attributes, a fault, and a bearer token. Stopping the server must remove the stored security
 * configuration. A second test checks that start-up fails when the configured file does not exist.
 */
package org.n52.security.service.sts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.apache.axis2.description.AxisService;
import org.apache.axis2.transport.SimpleAxis2Server;
import org.junit.Test;
import org.n52.security.service.config.ConfigurationException;
import org.n52.security.service.config.support.WebSecurityConfigUtil;

/**
 * The STS as deployed: Axis2's server on the built repository, reached over
 * HTTP on 127.0.0.1 with the README's request.
 */
public class STSLifeCycleTest {

	private static String post(String user, String password, String keyType) throws Exception {
		// Starts from the example request and swaps in the user, password and key type by plain
		// string replacement, so the example must contain those exact markers.
		String request = new String(Files.readAllBytes(Paths.get("examples/rst.xml")), "UTF-8")
			.replace(">alice<", ">" + user + "<").replace("wonderland", password).replace(
				"SymmetricKey", keyType);
		HttpURLConnection connection = (HttpURLConnection) new URL(
			"http://127.0.0.1:6060/axis2/services/STS").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		connection.setRequestProperty("SOAPAction",
			"\"http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue\"");
		connection.getOutputStream().write(request.getBytes("UTF-8"));
		// A non-200 response, such as a SOAP fault, has a body that can only be read through
		// getErrorStream.
		InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream()
			: connection.getErrorStream();
		// The \A delimiter makes next() return the whole stream as one string.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** the subject's principals come in no fixed order */
	private static void assertAttribute(String token, String name, String value, String other) {
		// The format expects exactly two values for each attribute.
		String attribute = "<Attribute AttributeName=\"" + name + "\" AttributeNamespace=\"def\">"
			+ "<AttributeValue>%s</AttributeValue><AttributeValue>%s</AttributeValue></Attribute>";
		assertTrue(token, token.contains(String.format(attribute, value, other))
			|| token.contains(String.format(attribute, other, value)));
	}

	@Test
	public void issuesTokensUntilStopped() throws Exception {
		// The instance initializer calls start() as soon as the server is built.
		SimpleAxis2Server server = new SimpleAxis2Server("target/repository", null) {
			{
				start();
			}
		};
		// The service is taken before stopping so that its parameter can still be checked after
		// shutdown.
		AxisService service = server.getConfigurationContext().getAxisConfiguration()
			.getService("STS");
		try {
			String token = post("alice", "wonderland", "SymmetricKey");
			assertAttribute(token, "organisation", "52north", "university");
			assertAttribute(token, "role", "admin", "user");

			// A wrong password must give a SOAP fault and no assertion.
			String fault = post("alice", "wrong", "SymmetricKey");
			assertTrue(fault, fault.contains("<faultstring>"));
			assertFalse(fault, fault.contains("Assertion"));

			// With the Bearer key type, the token must still name the user in its NameIdentifier.
			String bearer = post("bob", "builder", "Bearer");
			assertTrue(bearer, bearer.contains("<NameIdentifier>bob</NameIdentifier>"));
		}
		finally {
			server.stop();
		}
		// Shutdown must remove the SecurityConfig parameter from the service.
		assertNull(service.getParameter(WebSecurityConfigUtil.SECURITYCONFIG_CONTEXT_KEY));
	}

	@Test
	public void startUpWithoutConfigFileFails() throws Exception {
		AxisService service = new AxisService("STS");
		service.setClassLoader(getClass().getClassLoader());
		service.addParameter("security.config.location", "missing.xml");
		// No configuration context is passed, and because the configured location does not exist,
		// startUp must throw ConfigurationException.
		assertThrows(ConfigurationException.class, () -> new STSLifeCycle().startUp(null, service));
	}
}
