/*
 * Sends purchase steps to the payment server as JSON POSTs under the HSP_PAYMENT_SERVER base.
 * Every call goes through post, which logs any failure and turns it into a null answer.
 * requestPrepare writes the new txId into the header, requestAddItem turns the answer into an
 * HSPPaymentResult, and the log and status calls ignore the answer.
 */
package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.SimpleJsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the payment server at HSP_PAYMENT_SERVER with JSON over HTTP. Call it off the UI thread.
 */
public class ServerRequestManager {
	private static final String TAG = "ServerRequestManager";

	/** The server's JSON answer, or null when it gives none. */
	private static Map<String, Object> post(String path, String body) {
		try {
			// The request URL is the setting value, then a slash, then the path; an unset setting
			// makes the URL start with null, which throws and so returns null.
			URL url = new URL(HSPCore.getInstance().getConfiguration()
					.getConfigurationItem("HSP_PAYMENT_SERVER") + "/" + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8");
			// The \A delimiter makes next() return the whole body as one token; an empty body
			// throws and so also yields null.
			String answer = in.useDelimiter("\\A").next();
			in.close();
			return SimpleJsonParser.json2Map(answer);
		} catch (Exception e) {
			Log.e(TAG, path + " got no answer", e);
			return null;
		}
	}

	/**
	 * Holds the fields shared by the prepare and add-item bodies; txId is 0 until prepare sets it.
	 */
	private static Map<String, Object> headerMap(PaymentHeader header) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("txId", header.getTxId());
		map.put("productId", header.getProductId());
		map.put("memberNo", header.getMemberNo());
		map.put("price", header.getPrice());
		return map;
	}

	/** Gives the header the txId of a new transaction; false when the server gives none. */
	public static boolean requestPrepare(PaymentHeader header) {
		Map<String, Object> answer = post("prepare", PaymentUtil.makeJSONString(headerMap(header)));
		// A missing, null or non-numeric txId counts as failure and leaves the header unchanged.
		if (answer == null || !(answer.get("txId") instanceof Number)) {
			return false;
		}
		header.setTxId(((Number) answer.get("txId")).longValue());
		return true;
	}

	public static void writeLog(ClientStatusData data) {
		post("log", data.toJSONString());
	}

	public static void sendClientStatus(ClientStatusData data) {
		post("clientStatus", data.toJSONString());
	}

	/** Code 528389 when the server gives no answer. */
	public static HSPPaymentResult requestAddItem(PaymentHeader header, String storeAddInfo, String receiptInfo) {
		Map<String, Object> request = headerMap(header);
		request.put("storeAddInfo", storeAddInfo);
		request.put("receiptInfo", receiptInfo);
		Map<String, Object> answer = post("addItem", PaymentUtil.makeJSONString(request));
		if (answer == null) {
			return new HSPPaymentResult(null, 528389, "No answer from the payment server");
		}
		// The answer must carry a numeric code; a missing status or message becomes null.
		return new HSPPaymentResult((String) answer.get("status"),
				((Number) answer.get("code")).intValue(), (String) answer.get("message"));
	}
}
