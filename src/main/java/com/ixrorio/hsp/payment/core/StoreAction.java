/*
 * Base of the store flows; PaymentService picks one subclass and calls purchase on it.
 */
package com.ixrorio.hsp.payment.core;

import android.app.Activity;

/**
 * A store's purchase flow.
 */
public abstract class StoreAction {
	public abstract boolean purchase(Activity activity);

	public abstract boolean closePaymentService();
}
