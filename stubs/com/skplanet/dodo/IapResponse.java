package com.skplanet.dodo;

/**
 * Stand-in for the T store plugin's answer: its JSON.
 */
public class IapResponse {
	private final String mContent;

	public IapResponse(String content) {
		mContent = content;
	}

	public String getContentToString() {
		return mContent;
	}
}
