/*
 * Holds the one purchase in progress as process-wide state. PaymentService.purchase sets the
 * header and resets the result to NONE, and runPurchaseCallback records SUCCESS, CANCELED or
 * FAILED. The accessors synchronize on the class, but the header object they return is shared and
 * mutable.
 */
package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.core.model.PaymentHeader;

/**
 * The purchase under way and how it ended.
 */
public class PaymentStateManager {
	public enum PurchaseResult {
		NONE, SUCCESS, CANCELED, FAILED
	}

	private static PaymentHeader sCurrentPaymentHeader;
	private static PurchaseResult sPurchaseResult = PurchaseResult.NONE;

	public static synchronized PaymentHeader getCurrentPaymentHeader() {
		return sCurrentPaymentHeader;
	}

	public static synchronized void setCurrentPaymentHeader(PaymentHeader header) {
		sCurrentPaymentHeader = header;
	}

	public static synchronized PurchaseResult getPurchaseResult() {
		return sPurchaseResult;
	}

	public static synchronized void setPurchaseResult(PurchaseResult result) {
		sPurchaseResult = result;
	}
}
