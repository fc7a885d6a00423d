/*
 * Stores payment transactions in a local SQLite table, one row per txId, with the member, status,
 * a retry count and the data JSON. Every static method opens a new helper and writable database,
 * runs one statement and closes it. All of them are synchronized on the class, so their statements
 * do not interleave.
 */
package com.ixrorio.hsp.payment.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrorio.hsp.payment.core.model.ClientStatusData;

/**
 * The payment DB: one row a transaction, keyed by its txId.
 */
public class PaymentDBManager extends SQLiteOpenHelper {
	private static final String TABLE = "payment_transaction";

	private PaymentDBManager(Context context) {
		super(context, "hsp_payment.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (tx_id INTEGER PRIMARY KEY, member_no INTEGER,"
				+ " status TEXT, retry_count INTEGER NOT NULL DEFAULT 0, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saves the transaction's member, status and data; its retry count stays. */
	public static synchronized void saveTransaction(Context context, ClientStatusData data) {
		SQLiteDatabase db = new PaymentDBManager(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("member_no", data.getHeader().getMemberNo());
		values.put("status", data.getHeader().getStatus());
		values.put("data", data.toJSONString());
		String txId = String.valueOf(data.getHeader().getTxId());
		// Updates first and inserts only when no row has this txId, so a saved row keeps its
		// retry_count. For example, saving txId 42 twice leaves one row.
		if (db.update(TABLE, values, "tx_id = ?", new String[] { txId }) == 0) {
			values.put("tx_id", data.getHeader().getTxId());
			db.insert(TABLE, null, values);
		}
		db.close();
	}

	public static synchronized void updateRetryTargetRetryCount(Context context, long txId, long memberNo,
			String status) {
		SQLiteDatabase db = new PaymentDBManager(context).getWritableDatabase();
		// Adds one to retry_count only when txId, member and status all match; if no row matches,
		// nothing changes.
		db.execSQL("UPDATE " + TABLE + " SET retry_count = retry_count + 1"
				+ " WHERE tx_id = ? AND member_no = ? AND status = ?", new Object[] { txId, memberNo, status });
		db.close();
	}

	public static synchronized void deleteRetryTarget(Context context, long txId, String status) {
		SQLiteDatabase db = new PaymentDBManager(context).getWritableDatabase();
		// Deletes the row only if it still has this status.
		db.delete(TABLE, "tx_id = ? AND status = ?", new String[] { String.valueOf(txId), status });
		db.close();
	}
}
