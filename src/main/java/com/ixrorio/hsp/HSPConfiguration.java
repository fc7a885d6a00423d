/*
 * Key-value settings read by the core, store and server code; every lookup goes through
 * getConfigurationItem, which reads getProperty.
 */
package com.ixrorio.hsp;

import java.util.Properties;

/**
 * The platform's settings, loaded from the asset HSPConfiguration.properties.
 */
public class HSPConfiguration extends Properties {
	private static final long serialVersionUID = 1L;

	/** Returns null when the item is unset. */
	public String getConfigurationItem(String key) {
		return getProperty(key);
	}
}
