/*
 * An immutable result value passed to HSPResHandler callbacks; isSuccess checks only the code, so
 * any non-zero code is a failure whatever the message.
 */
package com.ixrorio.hsp;

/**
 * The result of a platform call: code 0 is success, and the message is shown in error alerts.
 */
public class HSPResult {
	private final int mCode;
	private final String mMessage;

	public HSPResult(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mCode == 0;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
