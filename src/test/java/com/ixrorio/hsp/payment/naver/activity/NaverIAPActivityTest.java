/*
 * Tests purchases through the Naver store screen. Each test starts the SDK with a payment server,
 * buys "gem" from the game's activity, builds the store activity from the intent the purchase
 * started and answers its confirm dialog. The shared ended condition waits until a result reaches
 * the game's handler and the store activity is finishing.
 */
package com.ixrorio.hsp.payment.naver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.payment.core.PaymentService;
import com.meltavia.android.GameTestCase;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import paymentserver.PaymentServer;

public class NaverIAPActivityTest extends GameTestCase {
	private ActivityController<NaverIAPActivity> naver;

	private final Callable<Boolean> ended = new Callable<Boolean>() {
		public Boolean call() {
			return !results.isEmpty() && naver.get().isFinishing();
		}
	};

	/** The game's purchase with Naver configured, up to the confirm dialog's button. */
	private void purchase(int button) throws Exception {
		startSdk();
		startPaymentServer("NAVER");
		PaymentService.getInstance().purchase(game, "gem", 1200, purchaseHandler);
		awaitStartedActivity();
		naver = Robolectric.buildActivity(NaverIAPActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		// 0 means no click, since Android's dialog button constants are negative.
		if (button != 0)
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void paidPurchaseGivesTheItem() throws Exception {
		// Static flag, set before purchase so the store screen pays when confirmed.
		NIAPActivity.setPaying(true);
		purchase(0);
		// Set after purchase(0), because the server is created inside it.
		server.setPaying(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(ended);
		assertEquals(0, results.get(0).getCode());
		String requests = server.getRequests().toString();
		// The server must have received an addItem request carrying paymentSeq.
		assertTrue(requests.contains("addItem {") && requests.contains("paymentSeq"));
	}

	@Test
	public void storeErrorEndsThePurchaseButERS001IsIgnored() throws Exception {
		purchase(0);
		// An ERS001 error must be ignored: after idle there is no result and the screen stays
		// open.
		naver.get().onError(new NIAPResult("{\"code\":\"ERS001\",\"message\":\"busy\"}"));
		idle();
		assertTrue(results.isEmpty() && !naver.get().isFinishing());
		// Confirming while the store is not paying ends the purchase with the store's failure.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(ended);
		assertEquals(528387, results.get(0).getCode());
		assertEquals("The payment was not made.", results.get(0).getMessage());
	}

	@Test
	public void serverRefusingTheItemGivesTheGiveItemFailure() throws Exception {
		NIAPActivity.setPaying(true);
		purchase(0);
		// The store pays but the server was not set paying, so giving the item fails.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(ended);
		assertEquals(PaymentServer.NOT_PAID, results.get(0).getCode());
		assertEquals("The item could not be given.", results.get(0).getMessage());
	}

	@Test
	public void noCancelsOnce() throws Exception {
		purchase(DialogInterface.BUTTON_NEGATIVE);
		idle();
		assertTrue(naver.get().isFinishing());
		naver.pause().stop().destroy();
		await(ended);
		// The extra wait and idle give a duplicate result time to arrive, so the size check would
		// catch it.
		Thread.sleep(100);
		idle();
		assertEquals(1, results.size());
		assertEquals(524296, results.get(0).getCode());
	}

	@Test
	public void noTxIdGivesTheExceptionResult() throws Exception {
		startSdk();
		startPaymentServer("NAVER");
		// Stopped before the purchase, so no transaction id can be fetched and no store screen may
		// start.
		server.stop();
		PaymentService.getInstance().purchase(game, "gem", 1200, purchaseHandler);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		assertEquals(528387, results.get(0).getCode());
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}
}
