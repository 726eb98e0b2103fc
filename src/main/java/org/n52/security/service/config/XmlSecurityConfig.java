/*
 * Builds service instances from an XML document when constructed and keeps them by name for
 * lookup. Each serviceConfig element names a class, which is created through its no-argument
 * constructor. Each nested property element then calls a matching setter by reflection before the
 * instance is stored. After release the map is empty, so every lookup returns null.
 */
package org.n52.security.service.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A {@link SecurityConfig} read from XML: each
 * <code>&lt;serviceConfig name=".." class=".."&gt;</code> creates an instance
 * of its class, and each of its
 * <code>&lt;property name="x"&gt;value&lt;/property&gt;</code> calls
 * <code>setX(String)</code> on it.
 */
public class XmlSecurityConfig implements SecurityConfig {

	private Map	m_serviceConfigs	= new HashMap();

	/**
	 * @param in the XML configuration
	 * @throws ConfigurationException if it cannot be read or applied
	 */
	public XmlSecurityConfig(InputStream in) {
		try {
			// Any parse, class, setter or invoke error is caught below and rethrown as
			// ConfigurationException, with the error given only in the message. Instances built
			// before the failure are already in the map.
			NodeList services = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(in).getElementsByTagName("serviceConfig");
			for (int i = 0; i < services.getLength(); i++) {
				Element service = (Element) services.item(i);
				Object instance = Class.forName(service.getAttribute("class")).newInstance();
				NodeList properties = service.getElementsByTagName("property");
				for (int j = 0; j < properties.getLength(); j++) {
					Element property = (Element) properties.item(j);
					String name = property.getAttribute("name");
					// The setter name comes from capitalising the first letter, so property
					// userFile calls setUserFile(String); an empty name attribute makes charAt(0)
					// throw.
					instance.getClass().getMethod(
						"set" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
						new Class[] { String.class }).invoke(instance,
						new Object[] { property.getTextContent().trim() });
				}
				// A repeated name replaces the earlier instance.
				m_serviceConfigs.put(service.getAttribute("name"), new ServiceConfig(instance));
			}
		}
		catch (Exception e) {
			throw new ConfigurationException("security configuration not readable: " + e);
		}
	}

	/**
	 * @see SecurityConfig#getServiceConfig(String)
	 */
	public ServiceConfig getServiceConfig(String name) {
		return (ServiceConfig) m_serviceConfigs.get(name);
	}

	/**
	 * @see SecurityConfig#release()
	 */
	public void release() {
		m_serviceConfigs.clear();
	}
}
