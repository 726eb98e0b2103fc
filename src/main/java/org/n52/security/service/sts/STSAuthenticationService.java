package org.n52.security.service.sts;

import java.util.Properties;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.AxisFault;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;
import org.apache.rahas.TrustException;
import org.apache.rahas.impl.SAMLTokenIssuerConfig;
import org.apache.rahas.impl.util.SAMLCallbackHandler;
import org.n52.security.authentication.JAASAuthenticationService;

/**
 * This class is the JAAS AuthenticationService for the SAML STS.
 * <p>
 * It implements additional properties to configure the
 * {@link SAMLTokenIssuerConfig}.
 * 
 */
public class STSAuthenticationService extends JAASAuthenticationService {
	/**
	 * This is the key for looking up the STS service config in the SecurityConfig.
	 * BasicSAMLCallbackHandler uses it to reach this instance and its authentication service.
	 */
	public static final String SERVICENAME = "STS";

	/**
	 * All settings are kept as configured strings. Numeric and boolean ones are parsed only in
	 * configSAMLIssuer.
	 */
	private String									m_issuerName;

	private String									m_issuerKeyAlias;

	private String									m_issuerKeyPassword;

	private String									m_cryptoProviderClassName;

	private String									m_cryptoKeystoreType;

	private String									m_cryptoKeystoreFile;

	private String									m_cryptoKeystorePassword;

	private String									m_timeToLive;

	private String									m_key_size;

	private String									m_addRequestedAttachedRef;

	private String									m_addRequestedUnattachedRef;

	private String									m_keyComputation;

	private String									m_proofKeyType;

	private String									m_trustedServices;

	private String									m_dataCallbackHandlerClass;

	private String									m_SAMLRoleAttributeName;

	/**
	 * @return the name of the SAML Role Attribute
	 */
	public String getSAMLRoleAttributeName() {
		// A null or empty value counts as unconfigured and throws IllegalStateException. The other
		// checked getters below follow the same rule, so they never return null or an empty
		// string.
		if (m_SAMLRoleAttributeName != null
			&& m_SAMLRoleAttributeName.length() != 0) {
			return m_SAMLRoleAttributeName;
		}
		else {
			throw new IllegalStateException(
				"property <SAMLRoleAttribute> not configured properly");
		}
	}

	/**
	 * @param roleAttributeName for the configuration.
	 */
	public void setSAMLRoleAttributeName(String roleAttributeName) {
		m_SAMLRoleAttributeName = roleAttributeName;
	}

	/**
	 * This method creates a {@link SAMLTokenIssuerConfig} from the properties
	 * {@link STSAuthenticationService}. Additional the {@link SAMLTokenIssuerConfig}
	 * will be added as {@link Parameter} to the {@link AxisService}
	 * 
	 * @param service The {@link AxisService} to addthe {@link Parameter} of the
	 *        {@link SAMLTokenIssuerConfig}
	 * @throws TrustException
	 * @throws AxisFault
	 */
	public void configSAMLIssuer(AxisService service) throws TrustException,
																									AxisFault {
		// These statements read the fields directly, so the getters' empty checks do not apply.
		// Properties.setProperty throws NullPointerException for a null value, so keystore type,
		// file and password must be set before this call.
		Properties cryptoProps = new Properties();
		cryptoProps.setProperty("org.apache.ws.security.crypto.merlin.keystore.type",
			m_cryptoKeystoreType);
		cryptoProps.setProperty("org.apache.ws.security.crypto.merlin.file",
			m_cryptoKeystoreFile);
		cryptoProps.setProperty(
			"org.apache.ws.security.crypto.merlin.keystore.password",
			m_cryptoKeystorePassword);

		SAMLTokenIssuerConfig samlConfig = new SAMLTokenIssuerConfig(m_issuerName,
			m_cryptoProviderClassName, cryptoProps);
		
		// the configured callback handler supplies the attributes of the issued token
		Class handlerClass = null;
		try {
			handlerClass = Class.forName(m_dataCallbackHandlerClass);
		}
		catch (ClassNotFoundException e) {
			throw new TrustException("cannotLoadClass",
				new Object[] { m_dataCallbackHandlerClass }, e);
		}
		try {
			// The configured class needs an accessible no-argument constructor and must implement
			// SAMLCallbackHandler for this cast to succeed.
			samlConfig.setCallbackHander((SAMLCallbackHandler) handlerClass.newInstance());
		}
		catch (InstantiationException e) {
			throw new TrustException("cannotLoadClass",
				new Object[] { m_dataCallbackHandlerClass }, e);
		}
		catch (IllegalAccessException e) {
			throw new TrustException("cannotLoadClass",
				new Object[] { m_dataCallbackHandlerClass }, e);
		}

		// Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
		// text gives false.
		samlConfig.setAddRequestedAttachedRef(Boolean
			.parseBoolean(this.m_addRequestedAttachedRef));
		samlConfig.setAddRequestedUnattachedRef(Boolean
			.parseBoolean(this.m_addRequestedUnattachedRef));
		samlConfig.setIssuerKeyAlias(this.m_issuerKeyAlias);
		samlConfig.setIssuerKeyPassword(this.m_issuerKeyPassword);
		samlConfig.setIssuerName(this.m_issuerName);
		// Integer.parseInt throws NumberFormatException for null or non-numeric text, so
		// keyComputation and key_size must hold integers. For example, "256" becomes 256.
		samlConfig.setKeyComputation(Integer.parseInt(this.m_keyComputation));
		samlConfig.setKeySize(Integer.parseInt(this.m_key_size));
		samlConfig.setProofKeyType(m_proofKeyType);
		samlConfig.setTtl(Long.parseLong(this.m_timeToLive));
		// "address=alias" entries separated by commas
		if (m_trustedServices != null && m_trustedServices.length() > 0) {
			String[] trustedServices = m_trustedServices.split(",");
			for (int i = 0; i < trustedServices.length; i++) {
				String[] entry = trustedServices[i].split("=");
				samlConfig.addTrustedServiceEndpointAddress(entry[0].trim(), entry[1].trim());
			}
		}

		// The issuer settings only take effect on the service once this parameter is added.
		Parameter samlConfigParameter = samlConfig.getParameter();
		// getParameter() writes neither the callback handler nor the time to live, and
		// SAMLTokenIssuer rebuilds its config from this element on each request.
		OMElement issuerConfig = samlConfigParameter.getParameterElement().getFirstElement();
		issuerConfig.getOMFactory().createOMElement(SAMLTokenIssuerConfig.SAML_CALLBACK_CLASS,
			issuerConfig).setText(m_dataCallbackHandlerClass);
		issuerConfig.getOMFactory().createOMElement("timeToLive", null, issuerConfig).setText(
			m_timeToLive);
		service.addParameter(samlConfigParameter);

	}

	/**
	 * @return the iussuer name of the SAML Assertions
	 */
	public String getIssuerName() {
		if (this.m_issuerName == null || this.m_issuerName.length() == 0)
			throw new IllegalStateException(
				"property <issuerName> not configured properly");
		return this.m_issuerName;
	}

	/**
	 * @param issuerName of the SAML Assertion
	 */
	public void setIssuerName(String issuerName) {
		this.m_issuerName = issuerName;
	}

	/**
	 * @return the issuer alias for the Key Store
	 */
	public String getIssuerKeyAlias() {
		if (this.m_issuerKeyAlias == null || this.m_issuerKeyAlias.length() == 0)
			throw new IllegalStateException(
				"property <issuerKeyAlias> not configured properly");
		return this.m_issuerKeyAlias;
	}

	/**
	 * @param issuerKeyAlias for the Key store
	 */
	public void setIssuerKeyAlias(String issuerKeyAlias) {
		this.m_issuerKeyAlias = issuerKeyAlias;
	}

	/**
	 * @return the Password for the issuercertificate
	 */
	public String getIssuerKeyPassword() {
		if (this.m_issuerKeyPassword == null
			|| this.m_issuerKeyPassword.length() == 0)
			throw new IllegalStateException(
				"property <issuerKeyPassowrd> not configured properly");
		return this.m_issuerKeyPassword;
	}

	/**
	 * @param issuerKeyPassword for the certificate.
	 */
	public void setIssuerKeyPassword(String issuerKeyPassword) {
		this.m_issuerKeyPassword = issuerKeyPassword;
	}

	/**
	 * @return The name of the Crypto Provider class
	 */
	public String getCryptoProviderClassName() {
		if (this.m_cryptoProviderClassName == null
			|| this.m_cryptoProviderClassName.length() == 0)
			throw new IllegalStateException(
				"property <cryptoProviderClassName> not configured properly");
		return this.m_cryptoProviderClassName;
	}

	/**
	 * @param cryptoProviderClassName the name of the Crypto Provider class.
	 */
	public void setCryptoProviderClassName(String cryptoProviderClassName) {
		this.m_cryptoProviderClassName = cryptoProviderClassName;
	}

	/**
	 * @return the keystore type
	 */
	public String getCryptoKeystoreType() {
		if (this.m_cryptoKeystoreType == null
			|| this.m_cryptoKeystoreType.length() == 0)
			throw new IllegalStateException(
				"property <cryptoKeysotreType> not configured properly");
		return this.m_cryptoKeystoreType;
	}

	/**
	 * @param cryptoKeystoreType the keystore type.
	 */
	public void setCryptoKeystoreType(String cryptoKeystoreType) {
		this.m_cryptoKeystoreType = cryptoKeystoreType;
	}

	/**
	 * @return the filepath of the Keystore
	 */
	public String getCryptoKeystoreFile() {
		if (this.m_cryptoKeystoreFile == null
			|| this.m_cryptoKeystoreFile.length() == 0)
			throw new IllegalStateException(
				"property <cryptoKeystoreFile> not configured properly");
		return this.m_cryptoKeystoreFile;
	}

	/**
	 * @param cryptoKeystoreFile the filepath of the Keystore
	 */
	public void setCryptoKeystoreFile(String cryptoKeystoreFile) {
		this.m_cryptoKeystoreFile = cryptoKeystoreFile;
	}

	/**
	 * @return The proof keytype
	 */
	public String getProofKeyType() {
		if (this.m_proofKeyType == null || this.m_proofKeyType.length() == 0)
			throw new IllegalStateException(
				"property <proofKeyType> not configured properly");
		return this.m_proofKeyType;
	}

	/**
	 * @param proofKeyType The proofkeytype
	 */
	public void setProofKeyType(String proofKeyType) {
		this.m_proofKeyType = proofKeyType;
	}

	/**
	 * @return the Password for the Keystore.
	 */
	public String getCryptoKeystorePassword() {
		if (this.m_cryptoKeystorePassword == null
			|| this.m_cryptoKeystorePassword.length() == 0)
			throw new IllegalStateException(
				"property <cryptoKeystorePassword> not configured properly");
		return this.m_cryptoKeystorePassword;
	}

	/**
	 * @param cryptoKeystorePassword for the Keystore
	 */
	public void setCryptoKeystorePassword(String cryptoKeystorePassword) {
		this.m_cryptoKeystorePassword = cryptoKeystorePassword;
	}

	/**
	 * @return The Time To Live.
	 */
	public String getTimeToLive() {
		if (this.m_timeToLive == null || this.m_timeToLive.length() == 0)
			throw new IllegalStateException(
				"property <timeToLive> not configured properly");
		return m_timeToLive;
	}

	/**
	 * @param timeToLive The TTL.
	 */
	public void setTimeToLive(String timeToLive) {
		this.m_timeToLive = timeToLive;
	}

	/**
	 * @return Keysize for the KeyComputation.
	 */
	public String getKey_size() {
		if (this.m_key_size == null || this.m_key_size.length() == 0)
			throw new IllegalStateException(
				"property <key_size> not configured properly");
		return this.m_key_size;
	}

	/**
	 * @param key_size The Keysize for the SAML assertion.
	 */
	public void setKey_size(String key_size) {
		this.m_key_size = key_size;
	}

	/**
	 * @return boolean value of 'true' or 'false'
	 */
	public String getAddRequestedAttachedRef() {
		if (this.m_addRequestedAttachedRef == null
			|| this.m_addRequestedAttachedRef.length() == 0)
			throw new IllegalStateException(
				"property <addRequestedAttachedRef> not configured properly");
		return this.m_addRequestedAttachedRef;
	}

	/**
	 * @param addRequestedAttachedRef boolean value of 'true' or 'false'
	 */
	public void setAddRequestedAttachedRef(String addRequestedAttachedRef) {
		this.m_addRequestedAttachedRef = addRequestedAttachedRef;
	}

	/**
	 * @return boolean value of 'true' or 'false'
	 */
	public String getAddRequestedUnattachedRef() {
		if (this.m_addRequestedUnattachedRef == null
			|| this.m_addRequestedUnattachedRef.length() == 0)
			throw new IllegalStateException(
				"property <addRequestedUnattachedRef> not configured properly");
		return this.m_addRequestedUnattachedRef;
	}

	/**
	 * @param addRequestedUnattachedRef boolean value of 'true' or 'false'
	 */
	public void setAddRequestedUnattachedRef(String addRequestedUnattachedRef) {
		this.m_addRequestedUnattachedRef = addRequestedUnattachedRef;
	}

	/**
	 * @return the key computation type
	 */
	public String getKeyComputation() {
		if (this.m_keyComputation == null || this.m_keyComputation.length() == 0)
			throw new IllegalStateException(
				"property <keyComputation> not configured properly");
		return this.m_keyComputation;
	}

	/**
	 * @param keyComputation the key computation type
	 */
	public void setKeyComputation(String keyComputation) {
		this.m_keyComputation = keyComputation;
	}

	/**
	 * @return the trusted services
	 */
	public String getTrustedServices() {
		// Unlike the other getters, this returns the raw value unchecked, so it may be null or
		// empty.
		return m_trustedServices;
	}

	/**
	 * @param trustedServices the trusted services
	 */
	public void setTrustedServices(String trustedServices) {
		this.m_trustedServices = trustedServices;
	}

	/**
	 * @return The name of the dataCallbackhandler class.
	 */
	public String getDataCallbackHandlerClass() {
		if (this.m_dataCallbackHandlerClass == null
			|| this.m_dataCallbackHandlerClass.length() == 0)
			throw new IllegalStateException(
				"property <dataCallbackHandler> not configured properly");
		return m_dataCallbackHandlerClass;
	}

	/**
	 * @param dataCallbackHandlerClass the name of the dataCallbackhandler class.
	 */
	public void setDataCallbackHandlerClass(String dataCallbackHandlerClass) {
		this.m_dataCallbackHandlerClass = dataCallbackHandlerClass;
	}

}
