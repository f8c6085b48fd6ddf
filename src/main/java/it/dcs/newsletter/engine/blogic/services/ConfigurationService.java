/*
 * Answers configuration lookups from the Properties object given at construction; getString
 * returns the key's property value, or null when the key is absent.
 */
package it.dcs.newsletter.engine.blogic.services;

import it.dcs.newsletter.central.blogic.interfaces.IConfigurationService;

import java.util.Properties;

/**
 * Bean configurationService: legge le chiavi da engine.properties.
 */
public class ConfigurationService implements IConfigurationService {

	private Properties properties;

	public ConfigurationService(Properties properties) {
		this.properties = properties;
	}

	@Override
	public String getString(String key) {
		return properties.getProperty(key);
	}
}
