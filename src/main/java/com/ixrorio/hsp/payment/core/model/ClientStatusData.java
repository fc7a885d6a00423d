/*
 * Collects the report of one purchase step around a shared PaymentHeader and serializes it to JSON
 * for the server and the local DB. Callers set the code, messages, receipt and store data.
 * toJSONString reads the header fields at call time, so a later header change shows in the next
 * serialization.
 */
package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * What the payment server is told of a purchase's step.
 */
public class ClientStatusData {
	/**
	 * Kept by reference, so status and txId changes on the header reach every ClientStatusData
	 * built from it.
	 */
	private final PaymentHeader mHeader;
	private ClientStatusCode mStatusCode;
	private String mDetailMessage;
	private String mReserved;
	private String mReceipt;
	private String mData;

	public ClientStatusData(PaymentHeader header) {
		mHeader = header;
	}

	public PaymentHeader getHeader() {
		return mHeader;
	}

	public void setStatusCode(ClientStatusCode statusCode) {
		mStatusCode = statusCode;
	}

	public String getDetailMessage() {
		return mDetailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		mDetailMessage = detailMessage;
	}

	public void setReserved(String reserved) {
		mReserved = reserved;
	}

	public void setReceipt(String receipt) {
		mReceipt = receipt;
	}

	/** The store's add info, as JSON. */
	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}

	public String toJSONString() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("txId", mHeader.getTxId());
		map.put("productId", mHeader.getProductId());
		map.put("memberNo", mHeader.getMemberNo());
		map.put("status", mHeader.getStatus());
		// An unset code is written as JSON null, not left out.
		map.put("code", mStatusCode == null ? null : mStatusCode.name());
		map.put("detailMessage", mDetailMessage);
		map.put("reserved", mReserved);
		map.put("receipt", mReceipt);
		map.put("data", mData);
		return PaymentUtil.makeJSONString(map);
	}
}
