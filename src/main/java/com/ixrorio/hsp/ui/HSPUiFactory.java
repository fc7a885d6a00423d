/*
 * Keeps a process-wide registry from screen names to a view class and a default parameter string.
 * Each lookup builds a fresh HSPUiUri, so parameters set on one never reach another.
 */
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

public class HSPUiFactory {
	private static final Map<String, String[]> sUiUris = new HashMap<String, String[]>();

	/** defaultParams is "k=v&k=v". */
	public static synchronized void registerUiUri(String uri, String viewClassName, String defaultParams) {
		// Registering a name again replaces its entry.
		sUiUris.put(uri, new String[] { viewClassName, defaultParams });
	}

	/** A new HSPUiUri for a registered name, null for another. */
	public static synchronized HSPUiUri getUiUri(String uri) {
		String[] entry = sUiUris.get(uri);
		return entry == null ? null : new HSPUiUri(uri, entry[0], entry[1]);
	}
}
