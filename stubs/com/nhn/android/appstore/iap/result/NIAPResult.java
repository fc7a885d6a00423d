package com.nhn.android.appstore.iap.result;

/**
 * Stand-in for the Naver app store's answer: its JSON.
 */
public class NIAPResult {
	private final String mResult;

	public NIAPResult(String result) {
		mResult = result;
	}

	public String getResult() {
		return mResult;
	}
}
