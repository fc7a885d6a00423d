/*
 * Prints each stage instead of asserting: the sign-in state, the store screen the purchase opened,
 * the purchase result and the requests the payment server saw.
 */
package com.meltavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.skplanet.dodo.IapPlugin;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's part of the SDK: HSPCore made with the game's activity, the Kakao welcome screen
 * signed in through, then one purchase through the configured store, with the store and the
 * payment server set to pay. Run: mvn -q test -Dtest=SdkExample
 */
public class SdkExample extends GameTestCase {
	@Test
	public void run() throws Exception {
		HSPCore core = startSdk();
		signIn("1234");
		System.out.println("Signed in on the welcome screen: " + HSPLoginService.isWelcomeLogin()
				+ ", member " + core.getMemberNo());

		// Uses the store that the configuration already names, so the run follows that
		// configuration.
		startPaymentServer(core.getConfiguration().getConfigurationItem("HSP_PAYMENT_STORE"));
		server.setPaying(true);
		IapPlugin.setPaying(true);
		NIAPActivity.setPaying(true);
		PaymentService.getInstance().purchase(game, "gem", 1000, purchaseHandler);
		awaitStartedActivity();
		Intent store = shadowOf(game).getNextStartedActivity();
		System.out.println("Store screen: " + store.getComponent().getClassName());
		// Builds the store activity from the class name in the intent, since which store opens
		// depends on configuration.
		Robolectric.buildActivity(Class.forName(store.getComponent().getClassName()).asSubclass(Activity.class), store)
				.setup();
		// Only some store screens show a confirm dialog; one that is shown gets confirmed.
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits only for a result, not for the store screen to finish.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		System.out.println("Purchase of gem: code " + results.get(0).getCode() + ", " + results.get(0).getMessage());
		System.out.println("Payment server received: " + server.getRequests());
	}
}
