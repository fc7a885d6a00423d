package com.nhnent.perftest;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the perftest SDK: it logs each call under the tag "perftest".
 */
public class perftestAPI {
	private static final String TAG = "perftest";

	public static void p() {
		Log.d(TAG, "p");
	}

	public static void c() {
		Log.d(TAG, "c");
	}

	public static void j(String appKey, String userId, String company, String version, Context context) {
		Log.d(TAG, "j appKey=" + appKey + " userId=" + userId + " company=" + company + " version=" + version);
	}
}
