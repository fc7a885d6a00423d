/*
 * Carries a screen name, its view class and mutable string parameters. It is Serializable so it
 * can ride in the intent extra that starts the host activity.
 */
package com.ixrorio.hsp.ui;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A registered screen: its name, the class of its view and its parameters.
 */
public class HSPUiUri implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mName;
	private final String mViewClassName;
	private final Map<String, String> mParameters = new HashMap<String, String>();

	HSPUiUri(String name, String viewClassName, String params) {
		mName = name;
		mViewClassName = viewClassName;
		// Example: "a=1&b&c=x=y" gives a=1 and c=x=y; b has no '=' and is dropped. An empty string
		// adds nothing.
		for (String param : params.split("&")) {
			// Limit 2 keeps any later '=' inside the value.
			String[] pair = param.split("=", 2);
			if (pair.length == 2) {
				mParameters.put(pair[0], pair[1]);
			}
		}
	}

	public void setParameter(String key, String value) {
		mParameters.put(key, value);
	}

	public String getParameter(String key) {
		return mParameters.get(key);
	}

	String getViewClassName() {
		return mViewClassName;
	}

	@Override
	public String toString() {
		return mName + " " + mParameters;
	}
}
