/*
 * Runs on a background thread after a Naver payment completes, because addItem calls the server.
 * It builds the store info from the paymentSeq in the payment result and asks for the item,
 * sending the raw result as the receipt. It then finishes the activity on its UI thread.
 */
package com.ixrorio.hsp.payment.naver.command;

import android.app.Activity;

import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the item of a completed Naver payment through the payment server, then finishes the
 * activity.
 */
public class NaverAddItemCommand implements Runnable {
	private final Activity mActivity;
	private final NIAPResult mPurchaseResult;

	public NaverAddItemCommand(Activity activity, NIAPResult purchaseResult) {
		mActivity = activity;
		mPurchaseResult = purchaseResult;
	}

	@Override
	public void run() {
		Map<String, Object> storeAddInfo = new HashMap<String, Object>();
		// Only paymentSeq is kept from the result JSON; the full result string goes as the
		// receipt.
		storeAddInfo.put("paymentSeq", SimpleJsonParser.json2Map(mPurchaseResult.getResult()).get("paymentSeq"));
		PaymentUtil.addItem(new ClientStatusData(PaymentStateManager.getCurrentPaymentHeader()),
				PaymentUtil.makeJSONString(storeAddInfo), mPurchaseResult.getResult());
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		});
	}
}
