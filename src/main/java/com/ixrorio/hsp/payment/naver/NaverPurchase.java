/*
 * Starts a Naver app store purchase. purchase returns at once after queuing work on the pool. That
 * work prepares the transaction with the server and, only on success, opens NaverIAPActivity on
 * the UI thread with the app code, IAP key and price. A failed prepare has already ended the
 * purchase through runPurchaseCallback, so nothing more happens here.
 */
package com.ixrorio.hsp.payment.naver;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.naver.activity.NaverIAPActivity;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * Naver app store purchase: prepares the purchase, then starts NaverIAPActivity.
 */
public class NaverPurchase extends StoreAction {

	@Override
	public boolean purchase(final Activity activity) {
		if (activity == null)
			return false;
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				if (!PaymentUtil.preparePurchase(activity))
					return;
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HSPConfiguration config = HSPCore.getInstance().getConfiguration();
						activity.startActivity(new Intent(activity, NaverIAPActivity.class)
								.putExtra("appCode", config.getConfigurationItem("HSP_PAYMENT_NAVER_APP_CODE"))
								.putExtra("iapKey", config.getConfigurationItem("HSP_PAYMENT_NAVER_IAP_KEY"))
								.putExtra("price", PaymentStateManager.getCurrentPaymentHeader().getPrice()));
					}
				});
			}
		});
		// True means only that the work was queued, not that the purchase succeeded; the result
		// reaches the game through the handler.
		return true;
	}

	@Override
	public boolean closePaymentService() {
		return true;
	}
}
