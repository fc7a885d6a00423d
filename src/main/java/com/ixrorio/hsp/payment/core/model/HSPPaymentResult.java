/*
 * An immutable holder. PaymentUtil.addItem treats code 0 as success and any other code, including
 * 528389 for no answer, as failure. The status is null when no answer arrived.
 */
package com.ixrorio.hsp.payment.core.model;

/**
 * The payment server's answer to an add item request.
 */
public class HSPPaymentResult {
	private final String mPaymentStatus;
	private final int mCode;
	private final String mMessage;

	public HSPPaymentResult(String paymentStatus, int code, String message) {
		mPaymentStatus = paymentStatus;
		mCode = code;
		mMessage = message;
	}

	public String getPaymentStatus() {
		return mPaymentStatus;
	}

	public int getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
