/*
 * Starts a purchase and hands its result handler to the code that ends it. purchase stores the
 * header and handler under the object lock and resets the purchase result. It then lets the
 * StoreAction chosen on first use start the store flow. PaymentUtil.runPurchaseCallback later
 * takes the handler back through takePurchaseHandler.
 */
package com.ixrorio.hsp.payment.core;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.naver.NaverPurchase;
import com.ixrorio.hsp.payment.tstore.TStorePurchase;

/**
 * The game's purchase entry. The store is HSP_PAYMENT_STORE's: NAVER, else the T store.
 */
public class PaymentService {
	private StoreAction mStoreAction;
	private HSPResHandler mPurchaseHandler;

	public static PaymentService getInstance() {
		return HSPCore.getInstance().getPaymentService();
	}

	public synchronized StoreAction getStoreAction() {
		// Chosen once per instance and cached, so a later settings change does not switch stores;
		// an unset item gives the T store.
		if (mStoreAction == null) {
			String store = HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE");
			mStoreAction = "NAVER".equalsIgnoreCase(store) ? new NaverPurchase() : new TStorePurchase();
		}
		return mStoreAction;
	}

	/**
	 * Starts a purchase of the product; its result reaches the handler on the UI thread.
	 */
	public boolean purchase(Activity activity, String productId, int price, HSPResHandler handler) {
		synchronized (this) {
			PaymentStateManager.setCurrentPaymentHeader(
					new PaymentHeader(productId, price, HSPCore.getInstance().getMemberNo()));
			PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.NONE);
			mPurchaseHandler = handler;
		}
		// Called outside the lock; the return value is the store's own answer, for example false
		// from NaverPurchase when the activity is null.
		return getStoreAction().purchase(activity);
	}

	/** Hands the purchase's handler over once. */
	public synchronized HSPResHandler takePurchaseHandler() {
		// Taking clears the stored handler, so a second ending of the same purchase finds null.
		HSPResHandler handler = mPurchaseHandler;
		mPurchaseHandler = null;
		return handler;
	}
}
