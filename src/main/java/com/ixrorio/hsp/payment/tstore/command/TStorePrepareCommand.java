/*
 * The background step of a T store purchase. It prepares the transaction with the server and, only
 * on success, launches the payment.tstore.purchase UI on the UI thread; a failed prepare has
 * already ended the purchase.
 */
package com.ixrorio.hsp.payment.tstore.command;

import android.app.Activity;

import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * Prepares the purchase, then opens the T store view.
 */
public class TStorePrepareCommand implements Runnable {
	private final Activity mActivity;

	public TStorePrepareCommand(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		if (!PaymentUtil.preparePurchase(mActivity))
			return;
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("payment.tstore.purchase"));
			}
		});
	}
}
