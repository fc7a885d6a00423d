/*
 * Tests T store purchases and the restore path for paid purchases whose item the server refused.
 * purchase runs one purchase to the end, retryTarget saves its payment header as a retry target,
 * and restore runs tstoreRestore and reads the transaction's row back from the payment database.
 * Static paying flags on IapPlugin and the server choose each outcome.
 */
package com.ixrorio.hsp.payment.tstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.util.SimpleJsonParser;
import com.meltavia.android.GameTestCase;
import com.skplanet.dodo.IapPlugin;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

import paymentserver.PaymentServer;

public class TStorePurchaseTest extends GameTestCase {
	/**
	 * Host activity of the last purchase, built from the intent that purchase started.
	 */
	private HSPUiActivity view;

	/** The game's purchase with the T store configured, until the store view has closed. */
	private void purchase(String productId) throws Exception {
		// Starts the SDK and server only once per test, so several purchases in one test share
		// them.
		if (game == null) {
			startSdk();
			startPaymentServer("TSTORE");
		}
		// Cleared so each purchase's checks see only its own result.
		results.clear();
		PaymentService.getInstance().purchase(game, productId, 1000, purchaseHandler);
		// null: the purchase already started the host, so hostOf only waits for it and builds it.
		view = hostOf(null).get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty() && view.isFinishing();
			}
		});
	}

	@Test
	public void paidPurchaseGivesTheItem() throws Exception {
		// Started here rather than in purchase so the server can be set paying first; purchase
		// then skips startup.
		startSdk();
		startPaymentServer("TSTORE");
		server.setPaying(true);
		IapPlugin.setPaying(true);
		purchase("gem");
		assertEquals(0, results.get(0).getCode());
		assertEquals(PaymentStateManager.PurchaseResult.SUCCESS, PaymentStateManager.getPurchaseResult());
	}

	@Test
	public void storeRefusalEndsThePurchase() throws Exception {
		purchase("gem");
		assertEquals(528387, results.get(0).getCode());
		assertEquals("The payment was not made.", results.get(0).getMessage());
	}

	@Test
	public void serverRefusalGivesTheGiveItemFailure() throws Exception {
		IapPlugin.setPaying(true);
		purchase("gem");
		assertEquals(PaymentServer.NOT_PAID, results.get(0).getCode());
		assertEquals("The item could not be given.", results.get(0).getMessage());
		assertEquals(PaymentStateManager.PurchaseResult.FAILED, PaymentStateManager.getPurchaseResult());
	}

	/** A paid purchase whose item the server refused, saved as a retry target. */
	private ClientStatusData retryTarget(String productId, String restoreStatusValue) throws Exception {
		// The store pays while the server refuses, so the purchase ends with the item not given.
		IapPlugin.setPaying(true);
		purchase(productId);
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData data = new ClientStatusData(header);
		// The stored info holds the transaction id, app type "APP" and the given
		// restoreStatusValue, which the restore tests vary.
		data.setData(((TStorePurchase) PaymentService.getInstance().getStoreAction())
				.getStoreAddInfo(String.valueOf(header.getTxId()), "APP", restoreStatusValue));
		PaymentUtil.updateClientStatus(game, data, ClientStatus.RTRY_RETRY_TARGET, ClientStatusCode.RESPONSE_FAIL);
		return data;
	}

	private String restore(ClientStatusData data) {
		TStorePurchase.tstoreRestore(game, data);
		idle();
		// Reads the database directly to see what restore left; flags 0 opens it read-write.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("hsp_payment.db").getPath(), null, 0);
		Cursor row = db.rawQuery("SELECT status, retry_count FROM payment_transaction WHERE tx_id = ?",
				new String[] { String.valueOf(data.getHeader().getTxId()) });
		// Returns "status count", for example "RTRY_RETRY_TARGET 1", or null once the row is gone.
		String status = row.moveToFirst() ? row.getString(0) + " " + row.getInt(1) : null;
		db.close();
		return status;
	}

	@Test
	public void restoreGivesTheItemWhenTheServerAccepts() throws Exception {
		ClientStatusData data = retryTarget("ruby", "0");
		server.setPaying(true);
		assertEquals("CL500_ADD_ITEM 0", restore(data));
		assertEquals("processRetryAddItem Success", data.getDetailMessage());
	}

	@Test
	public void restoreDeletesOrCountsTheRetryTarget() throws Exception {
		// With the server refusing, restoreStatusValue "0" deletes the row and reports the failure
		// to the server.
		assertNull(restore(retryTarget("pearl", "0")));
		assertTrue(server.getRequests().toString().contains("processRetryAddItem Fail"));
		assertNull(restore(retryTarget("opal", "1")));
		ClientStatusData noAnswer = retryTarget("jade", "0");
		// With the server stopped, the row stays a retry target and its count rises from 0 to 1.
		server.stop();
		assertEquals("RTRY_RETRY_TARGET 1", restore(noAnswer));
	}

	@Test
	public void historyErrorSendsTheClientStatus() throws Exception {
		ClientStatusData data = retryTarget("onyx", "0");
		// Releasing the store instance makes the history request fail, so the row stays at count
		// 0.
		TStorePurchase.releaseInstance();
		assertEquals("RTRY_RETRY_TARGET 0", restore(data));
		assertTrue(data.getDetailMessage().startsWith("TStore request_purchase_history fail."));
	}

	@Test
	public void pluginAndJsonFollowTheConfiguration() throws Exception {
		startSdk();
		TStorePurchase tPurchase = (TStorePurchase) PaymentService.getInstance().getStoreAction();
		idle();
		// Development mode holds until HSP_PAYMENT_TSTORE_IS_REAL is TRUE and setPlugin rebuilds
		// the plugin.
		assertEquals("development", tPurchase.getPlugin().getMode());
		HSPCore.getInstance().getConfiguration().setProperty("HSP_PAYMENT_TSTORE_IS_REAL", "TRUE");
		tPurchase.setPlugin(game);
		assertEquals("release", tPurchase.getPlugin().getMode());
		IapPlugin plugin = tPurchase.getPlugin();
		TStorePurchase.releaseInstance();
		assertTrue(plugin.isExited());

		// Signing in lets the info carry "1234" as service_user_id; a domain of NONE drops that
		// field.
		signIn("1234");
		Map<String, Object> info = SimpleJsonParser.json2Map(tPurchase.getStoreAddInfo("T1", "APP", "2"));
		assertEquals("15.01.00 T1 APP 2 1234", info.get("inAppBillingVersion") + " " + info.get("tstoreTxId") + " "
				+ info.get("appid") + " " + info.get("restoreStatusValue") + " " + info.get("service_user_id"));
		HSPCore.getInstance().getConfiguration().setProperty("HSP_SERVICE_DOMAIN", "NONE");
		assertFalse(tPurchase.getStoreAddInfo("T1", "APP", "2").contains("service_user_id"));
		Map<?, ?> command = SimpleJsonParser.json2Map(tPurchase.getCommand("gem", "APP", null, "history"));
		Map<?, ?> param = (Map<?, ?>) command.get("param");
		// A null action leaves the key out, and product_id is sent as a one-element array.
		assertEquals("history [\"gem\"] APP false", command.get("method") + " " + param.get("product_id") + " "
				+ param.get("appid") + " " + param.containsKey("action"));
		assertTrue(tPurchase.getCommand("gem", "APP", "subtract_points", "m").contains("\"action\":\"subtract_points\""));
	}
}
