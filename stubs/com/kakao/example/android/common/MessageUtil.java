package com.kakao.example.android.common;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the Kakao sample's helper: an alert with an OK button.
 */
public class MessageUtil {
	public static void alert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
