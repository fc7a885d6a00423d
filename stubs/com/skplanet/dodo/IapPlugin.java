package com.skplanet.dodo;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the T store's in-app payment plugin. It holds each product's validity (the points
 * bought and not yet subtracted). A payment answers onError, unless a test has called
 * setPaying(true).
 */
public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String identifier, String code, String message);
	}

	private static final Map<String, Integer> sValidity = new HashMap<String, Integer>();
	private static boolean sPaying = false;

	private final String mMode;
	private boolean mExited = false;

	private IapPlugin(String mode) {
		mMode = mode;
	}

	/** mode is "development" or "release". */
	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(mode);
	}

	public static void setPaying(boolean paying) {
		sPaying = paying;
	}

	public String getMode() {
		return mMode;
	}

	public boolean isExited() {
		return mExited;
	}

	public void exit() {
		mExited = true;
	}

	private static synchronized int addValidity(String productId, int points) {
		int validity = (sValidity.containsKey(productId) ? sValidity.get(productId) : 0) + points;
		sValidity.put(productId, validity);
		return validity;
	}

	private static IapResponse response(Map<String, Object> result) {
		result.put("code", "0000");
		return new IapResponse(new JSONObject(Collections.singletonMap("result", result)).toString());
	}

	/**
	 * Commands: request_purchase_history, and change_product_properties with the action
	 * subtract_points; each answers the product's validity.
	 */
	public void sendCommandRequest(String request, RequestCallback callback) {
		String method = null;
		try {
			JSONObject command = new JSONObject(request);
			method = command.getString("method");
			JSONObject param = command.getJSONObject("param");
			String productId = param.getJSONArray("product_id").getString(0);
			int points = 0;
			if (mExited) {
				callback.onError(method, "EXITED", "The plugin has exited.");
				return;
			} else if ("change_product_properties".equals(method) && "subtract_points".equals(param.optString("action"))) {
				points = -1;
			} else if (!"request_purchase_history".equals(method)) {
				callback.onError(method, "UNKNOWN", "Unknown command");
				return;
			}
			Map<String, Object> product = new HashMap<String, Object>();
			product.put("id", productId);
			product.put("validity", addValidity(productId, points));
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("product", Collections.singletonList(product));
			callback.onResponse(response(result));
		} catch (JSONException e) {
			callback.onError(method, "BAD_REQUEST", e.getMessage());
		}
	}

	/** The payment screen's answer: a paid product gains one validity. */
	public void sendPaymentRequest(String appId, String productId, String tid, RequestCallback callback) {
		if (mExited || !sPaying) {
			callback.onError(tid, mExited ? "EXITED" : "UNPAID", "The payment was not made.");
			return;
		}
		addValidity(productId, 1);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("txid", UUID.randomUUID().toString());
		result.put("receipt", UUID.randomUUID().toString());
		callback.onResponse(response(result));
	}
}
