/*
 * Drives the steps of a purchase that all stores share, between the store flows, the payment
 * server, the local DB and the game. preparePurchase gets a txId, and the store flow then pays and
 * calls addItem, which asks the server for the item. Every ending goes through
 * runPurchaseCallback: it saves the status, records the result, reports to the server in the
 * background and delivers the result to the handler on the UI thread. Status changes go through
 * updateClientStatus so the header, the report and the DB row agree.
 */
package com.ixrorio.hsp.payment.core.util;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager.PurchaseResult;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

import org.json.simple.JSONObject;

public class PaymentUtil {
	private static final String TAG = "PaymentUtil";

	/**
	 * Ends the purchase: records its status, tells the server, closes the progress dialog and hands
	 * the result to the game's handler on the UI thread.
	 */
	public static void runPurchaseCallback(final ClientStatusData data, final String productId,
			ClientStatus status, ClientStatusCode code, final int resultCode, String detailMessage,
			final String message, Exception e) {
		Log.d(TAG, "runPurchaseCallback " + productId + " " + resultCode + " " + detailMessage);
		if (e != null) {
			Log.e(TAG, detailMessage, e);
		}
		data.setDetailMessage(detailMessage);
		// Saving before the result is delivered means the row's final status is on disk when the
		// game hears of it.
		updateClientStatus(ResourceUtil.getContext(), data, status, code);
		// SUCCESS maps to SUCCESS and USER_CANCELED to CANCELED; any other code, or null, maps to
		// FAILED.
		PaymentStateManager.setPurchaseResult(code == ClientStatusCode.SUCCESS ? PurchaseResult.SUCCESS
				: code == ClientStatusCode.USER_CANCELED ? PurchaseResult.CANCELED : PurchaseResult.FAILED);
		// Sent on the pool so the network call never blocks the caller's thread.
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				ServerRequestManager.sendClientStatus(data);
			}
		});
		// Taking clears the stored handler, so a second ending of the same purchase finds null and
		// calls nothing.
		final HSPResHandler handler = PaymentService.getInstance().takePurchaseHandler();
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogManager.closeProgressDialog();
				if (handler != null) {
					// The product id is passed as the context object.
					handler.onReceive(productId, new HSPResult(resultCode, message), null);
				}
			}
		});
	}

	/** Sets the status on the data and its header, and saves the transaction's row. */
	public static void updateClientStatus(Context context, ClientStatusData data, ClientStatus status,
			ClientStatusCode code) {
		data.setStatusCode(code);
		data.getHeader().setStatus(status.getValue());
		PaymentDBManager.saveTransaction(context, data);
	}

	/**
	 * The prepare request of the current purchase, off the UI thread. A failure ends the purchase.
	 */
	public static boolean preparePurchase(Context context) {
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData data = new ClientStatusData(header);
		// On success the header carries the server's txId, and the CL200 row is keyed by it.
		if (ServerRequestManager.requestPrepare(header)) {
			updateClientStatus(context, data, ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.SUCCESS);
			return true;
		}
		// On failure the header's txId is still 0, so the failure row is saved under tx_id 0.
		runPurchaseCallback(data, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE,
				ClientStatusCode.RESPONSE_FAIL, 528387, "Not found txId",
				ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
		return false;
	}

	/**
	 * Asks the server to give the paid item, then ends the purchase with its answer. Off the UI
	 * thread.
	 */
	public static void addItem(ClientStatusData data, String storeAddInfo, String receiptInfo) {
		PaymentHeader header = data.getHeader();
		data.setData(storeAddInfo);
		data.setReceipt(receiptInfo);
		HSPPaymentResult result = ServerRequestManager.requestAddItem(header, storeAddInfo, receiptInfo);
		// Only code 0 is success. For example, a no-answer result of 528389 ends the purchase as
		// RESPONSE_FAIL, and the game receives that same code with the give-item-fail message.
		if (result.getCode() == 0) {
			runPurchaseCallback(data, header.getProductId(), ClientStatus.CL500_ADD_ITEM,
					ClientStatusCode.SUCCESS, 0, "Add item success", result.getMessage(), null);
		} else {
			runPurchaseCallback(data, header.getProductId(), ClientStatus.CL500_ADD_ITEM,
					ClientStatusCode.RESPONSE_FAIL, result.getCode(), "Add item fail: " + result.getMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), null);
		}
	}

	public static String makeJSONString(Map<String, Object> map) {
		return JSONObject.toJSONString(map);
	}

	public static void showProgressDialog(Activity activity, String message) {
		DialogManager.showProgressDialog(activity, message, false);
	}
}
