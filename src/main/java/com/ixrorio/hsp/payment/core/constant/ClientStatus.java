/*
 * Purchase steps sent as text. getValue returns the constant name, so getClientStatus matches
 * names exactly, with case, and returns null for null or unknown text.
 */
package com.ixrorio.hsp.payment.core.constant;

/**
 * The steps of a purchase, as the payment server reads them.
 */
public enum ClientStatus {
	CL200_PREPARE_PURCHASE,
	CL300_REQUEST_PURCHASE,
	CL400_PREPAY_PURCHASE,
	CL410_FINISH_PURCHASE,
	CL500_ADD_ITEM,
	RTRY_RETRY_TARGET;

	public String getValue() {
		return name();
	}

	/** Null for an unknown value. */
	public static ClientStatus getClientStatus(String value) {
		for (ClientStatus status : values()) {
			if (status.getValue().equals(value)) {
				return status;
			}
		}
		return null;
	}
}
