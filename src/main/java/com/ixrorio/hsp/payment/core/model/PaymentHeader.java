/*
 * A mutable record of one purchase. Product, price and member are fixed at creation; txId stays 0
 * until requestPrepare sets it, and status follows each updateClientStatus. The same instance is
 * shared by PaymentStateManager and every ClientStatusData of the purchase.
 */
package com.ixrorio.hsp.payment.core.model;

/**
 * One purchase: its product and price, the member and, once prepared, its txId and status.
 */
public class PaymentHeader {
	private final String mProductId;
	private final int mPrice;
	private final long mMemberNo;
	private long mTxId = 0;
	private String mStatus;

	public PaymentHeader(String productId, int price, long memberNo) {
		mProductId = productId;
		mPrice = price;
		mMemberNo = memberNo;
	}

	public String getProductId() {
		return mProductId;
	}

	public int getPrice() {
		return mPrice;
	}

	public long getMemberNo() {
		return mMemberNo;
	}

	public long getTxId() {
		return mTxId;
	}

	public void setTxId(long txId) {
		mTxId = txId;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}
}
