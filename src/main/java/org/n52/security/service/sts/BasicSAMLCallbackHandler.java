/*
 * Builds the SAML attributes and name identifier for tokens issued by the STS. For an attribute
 * callback, it logs the caller in again through the STS service configuration, using the name and
 * password from the request's username token. It then groups the logged-in subject's attribute
 * principals by name, collects its role names under the configured role attribute name, and adds
 * one SAMLAttribute per group. For a name identifier callback, it sets the identifier from the
 * callback's user id. Other callback types are ignored.
 */
package org.n52.security.service.sts;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.security.auth.Subject;

import org.apache.axis2.context.MessageContext;
import org.apache.log4j.Logger;
import org.apache.rahas.impl.util.SAMLAttributeCallback;
import org.apache.rahas.impl.util.SAMLCallback;
import org.apache.rahas.impl.util.SAMLCallbackHandler;
import org.apache.rahas.impl.util.SAMLNameIdentifierCallback;
import org.apache.ws.security.WSUsernameTokenPrincipal;
import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationService;
import org.n52.security.authentication.UsernamePasswordCredential;
import org.n52.security.authentication.callbacks.CredentialsCallbackHandler;
import org.n52.security.authentication.principals.AttributePrincipal;
import org.n52.security.authentication.principals.RolePrincipal;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.support.axis2.Axis2SecurityConfigUtil;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLException;
import org.opensaml.SAMLNameIdentifier;

/**
 * This class is the default {@link SAMLCallbackHandler} for the SAML STS.
 * <p>
 * It converts Attributes from a logged in {@link Subject} to a
 * corresponding {@link SAMLAttribute}
 * 
 */
public class BasicSAMLCallbackHandler implements SAMLCallbackHandler {
	private static final Logger LOG = Logger
		.getLogger(BasicSAMLCallbackHandler.class);

	/**
	 * The debug flag is read once, when the class loads, so later changes to the log level do not
	 * affect these checks.
	 */
	private static final boolean LOG_IS_DEBUG = LOG.isDebugEnabled();

	/**
	 * Creates the handler.
	 */
	public BasicSAMLCallbackHandler() {
		if (LOG_IS_DEBUG) {
			LOG.debug("Created SAMLCallbackHandler");
		}
	}

	/**
	 * This method retrieves the data from the callbackholder and fill in the
	 * callback to build the Attributes for the SAML Token.
	 * 
	 */
	public void handle(SAMLCallback callback) throws SAMLException {
		// The security config is found through the Axis2 message context of the current thread, so
		// this only works while a request is being processed.
		MessageContext msgCtx = MessageContext.getCurrentMessageContext();
		SecurityConfig securityConfig = Axis2SecurityConfigUtil
			.getSecurityConfig(msgCtx);

		// callback type 1: attribute callback
		if (callback.getCallbackType() == SAMLCallback.ATTR_CALLBACK) {
			if (LOG_IS_DEBUG) {
				LOG.debug("Attribute Callback");
			}

			SAMLAttributeCallback attrCallback = (SAMLAttributeCallback) callback;
			WSUsernameTokenPrincipal token = (WSUsernameTokenPrincipal) attrCallback
				.getData().getPrincipal();

			STSAuthenticationService stsAuthService = (STSAuthenticationService) securityConfig
				.getServiceConfig(STSAuthenticationService.SERVICENAME).getInstance();

			AuthenticationService authenticationService = securityConfig
				.getServiceConfig(STSAuthenticationService.SERVICENAME)
				.getAuthenticationService();
			CredentialsCallbackHandler ccbh = new CredentialsCallbackHandler();
			ccbh.add(new UsernamePasswordCredential(token.getName(), token
				.getPassword()));
			// Each attribute callback runs a fresh login, and the subject from this context is the
			// only source of the token's attributes.
			AuthenticationContext authCxt = authenticationService.login(ccbh);

			// This throws IllegalStateException when the SAMLRoleAttributeName property is missing
			// or empty.
			Map attributeValuesMapping = this.getAttributesFromSubject(authCxt
				.getSubject(), stsAuthService.getSAMLRoleAttributeName());

			Iterator lAttTableItr = attributeValuesMapping.entrySet()
				.iterator();

			while (lAttTableItr.hasNext()) {
				Map.Entry tEntry = (Map.Entry) lAttTableItr.next();

				// Each map entry becomes one multi-valued attribute with namespace "def" and no
				// type.
				SAMLAttribute tAtt = new SAMLAttribute((String) tEntry.getKey(),
					"def", null, 0L, (Collection) tEntry.getValue());

				attrCallback.addAttributes(tAtt);
			}
		}
		else if (callback.getCallbackType() == SAMLCallback.NAME_IDENTIFIER_CALLBACK) {
			SAMLNameIdentifierCallback nameCallback = (SAMLNameIdentifierCallback) callback;
			// Only the user id is set; the name qualifier and format stay null.
			nameCallback.setNameId(new SAMLNameIdentifier(nameCallback.getUserId(), null, null));
		}
	}

	/**
	 * Example: attribute principals (org,a) and (org,b), roles admin and user, and roleAttName
	 * "role" give {org=[a,b], role=[admin,user]}.
	 */
	private Map getAttributesFromSubject(Subject subject, String roleAttName) {
		Map attributes = new HashMap();

		Iterator attributeprincipals = subject
			.getPrincipals(AttributePrincipal.class).iterator();

		while (attributeprincipals.hasNext()) {
			AttributePrincipal attributePrincipal = (AttributePrincipal) attributeprincipals
				.next();
			String attName = attributePrincipal.getName();
			// Principals with the same name share one list, so their values accumulate in the
			// order they are iterated.
			Collection attValues = (Collection) attributes.get(attName);
			if (attValues == null) {
				attValues = new LinkedList();
				attributes.put(attName, attValues);
			}

			String attValue = attributePrincipal.getValue();

			attValues.add(attValue);
		}

		// get roles from subject
		Iterator roleprincipals = subject.getPrincipals(RolePrincipal.class)
			.iterator();
		Collection roles = new LinkedList();

		while (roleprincipals.hasNext()) {
			RolePrincipal rolePrincipal = (RolePrincipal) roleprincipals.next();
			roles.add(rolePrincipal.getName());
		}

		// The role entry is only added when the subject has roles. It replaces any attribute group
		// whose name equals the role attribute name.
		if (!roles.isEmpty()) {
			attributes.put(roleAttName, roles);
		}

		return attributes;
	}

}
