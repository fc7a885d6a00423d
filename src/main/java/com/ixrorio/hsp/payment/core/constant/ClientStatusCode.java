/*
 * Outcome codes; runPurchaseCallback maps SUCCESS, USER_CANCELED and every other code to its
 * purchase results.
 */
package com.ixrorio.hsp.payment.core.constant;

public enum ClientStatusCode {
	SUCCESS,
	LIBRARY_EXCEPTION,
	RESPONSE_FAIL,
	USER_CANCELED
}
