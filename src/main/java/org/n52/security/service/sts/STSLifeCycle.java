package org.n52.security.service.sts;

import java.io.InputStream;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.ServiceLifeCycle;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.rahas.TrustException;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.n52.security.service.config.ConfigurationException;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.XmlSecurityConfig;
import org.n52.security.service.config.support.WebSecurityConfigUtil;

/**
 * This class is the {@link ServiceLifeCycle} for the SAML STS.
 * <p>
 * In this class the {@link SecurityConfig} will be loaded and added to the
 * {@link AxisService}
 * 
 * @see org.apache.axis2.engine.ServiceLifeCycle
 */
public class STSLifeCycle implements ServiceLifeCycle {

	/**
	 * This path is used when the security.config.location parameter is missing or has an empty value.
	 */
	private static final String	DEFAULT_CONFIG_LOCATION	= "/WEB-INF/classes/security-config.xml";

	private static final Log		LOG											= LogFactory
																																.getLog(STSLifeCycle.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.axis2.engine.ServiceLifeCycle#shutDown(org.apache.axis2.context.ConfigurationContext, org.apache.axis2.description.AxisService)
	 */
	public void shutDown(ConfigurationContext configCtx, AxisService service) {
		// This expects the parameter stored under SECURITYCONFIG_CONTEXT_KEY by startUp to be
		// present.
		SecurityConfig config = (SecurityConfig) service.getParameter(
			WebSecurityConfigUtil.SECURITYCONFIG_CONTEXT_KEY).getValue();
		// remove security config
		try {
			service.removeParameter(new Parameter(
				WebSecurityConfigUtil.SECURITYCONFIG_CONTEXT_KEY, config));
		}
		catch (AxisFault e) {
			LOG.warn("SecurityConfig could not be removed from AxisService", e);
		}
		// The config is released even if removing the parameter failed; a failure there is only
		// logged.
		if (config != null) {
			config.release();
		}
		LOG.info("SecurityConfig successfull removed from AxisService");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.axis2.engine.ServiceLifeCycle#startUp(org.apache.axis2.context.ConfigurationContext, org.apache.axis2.description.AxisService)
	 */
	public void startUp(ConfigurationContext configCtx, AxisService service) {
		// load the security configuration file named by the service parameter
		Parameter fileLocation = service
			.getParameter("security.config.location");
		String file = fileLocation == null ? null : fileLocation.getValue().toString();
		// A missing or empty location falls back to DEFAULT_CONFIG_LOCATION.
		file = file != null && file.length() > 0? file : DEFAULT_CONFIG_LOCATION;
		// The path is resolved by the service's class loader, not against the file system.
		InputStream instream = service.getClassLoader().getResourceAsStream(file);

		if (instream == null) {
			// A missing file stops startup with ConfigurationException before anything is stored
			// on the service.
			throw new ConfigurationException("File at location <" + file + "> not found.");
		}

		SecurityConfig config = new XmlSecurityConfig(instream);
		try {
			service.addParameter("passwordCallbackClass",
				"org.n52.security.service.sts.STSPasswordCallbackHandler");
			// Rampart checks each UsernameToken through this instance
			service.addParameter(WSHandlerConstants.PW_CALLBACK_REF,
				new STSPasswordCallbackHandler(config));
			// shutDown reads the config back from this same key, then removes and releases it.
			service.addParameter(new Parameter(
				WebSecurityConfigUtil.SECURITYCONFIG_CONTEXT_KEY, config));
			((STSAuthenticationService) config.getServiceConfig(
				STSAuthenticationService.SERVICENAME).getInstance()).configSAMLIssuer(service);
		}
		catch (AxisFault e) {
			LOG.warn("SecurityConfig could not be stored in AxisService", e);
		}
		catch (TrustException e) {
			throw new ConfigurationException("SAML issuer could not be configured", e);
		}
		LOG.info("SecurityConfiguration successfull stored in AxisService");
	}
}
