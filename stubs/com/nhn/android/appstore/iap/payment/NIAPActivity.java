package com.nhn.android.appstore.iap.payment;

import android.app.Activity;

import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Naver app store's payment activity. It takes no payment: requestPayment answers
 * onError, unless a test has called setPaying(true).
 */
public abstract class NIAPActivity extends Activity {
	private static boolean sPaying = false;

	private String mAppCode;

	public static void setPaying(boolean paying) {
		sPaying = paying;
	}

	public void initialize(String appCode, String iapKey) {
		mAppCode = appCode;
	}

	public void requestPayment(String productCode, int price, String extra) {
		Map<String, Object> result = new HashMap<String, Object>();
		if (!sPaying) {
			result.put("code", "UNPAID");
			result.put("message", "The payment was not made.");
			onError(new NIAPResult(new JSONObject(result).toString()));
			return;
		}
		result.put("paymentSeq", UUID.randomUUID().toString());
		onReceivedPaymentSeq(new NIAPResult(new JSONObject(result).toString()));
		result.put("appCode", mAppCode);
		result.put("productCode", productCode);
		result.put("price", price);
		result.put("extra", extra);
		onPaymentCompleted(new NIAPResult(new JSONObject(result).toString()));
	}

	public abstract void onReceivedPaymentSeq(NIAPResult paymentSeqResult);

	public abstract void onPaymentCompleted(NIAPResult purchaseResult);

	public abstract void onError(NIAPResult errorResult);
}
