/*
 * Base for the Robolectric tests. It builds the game's activity, creates HSPCore on it, can start
 * a payment server and point the configuration at it, and collects purchase results. Helpers pump
 * the main looper, where posted SDK work runs, and take activities the game started from its
 * shadow's queue. Static paying flags are reset after each test so they never leak into the next.
 */
package com.meltavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.skplanet.dodo.IapPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import paymentserver.PaymentServer;

/**
 * Starts the game as Android does, and the SDK as the game does; the helpers of the tests and
 * examples.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	protected UnityPlayerActivity game;
	protected PaymentServer server;
	/** What the game's purchase handler received. */
	protected final List<HSPResult> results = new ArrayList<HSPResult>();
	/**
	 * Passed to purchases; it appends every result, so tests count and inspect them in order.
	 */
	protected final HSPResHandler purchaseHandler = new HSPResHandler() {
		@Override
		public void onReceive(Object context, HSPResult result, byte[] recData) {
			results.add(result);
		}
	};

	protected void startGame() {
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	protected HSPCore startSdk() {
		startGame();
		return HSPCore.createInstance(game);
	}

	protected void startPaymentServer(String store) throws Exception {
		server = new PaymentServer(0);
		// Points the configuration at this server's address and selects the store by its
		// configuration name.
		HSPCore.getInstance().getConfiguration().setProperty("HSP_PAYMENT_SERVER", server.getAddress());
		HSPCore.getInstance().getConfiguration().setProperty("HSP_PAYMENT_STORE", store);
	}

	@After
	public void stopStoresAndServer() {
		IapPlugin.setPaying(false);
		NIAPActivity.setPaying(false);
		if (server != null)
			server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the condition holds, as background work ends. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Checks first, then idles and sleeps 10 ms per round; after 10 seconds without the
		// condition the test fails.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
		}
	}

	protected static View content(Activity activity) {
		// First child of the content frame, which is the root view given to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static String log(String tag) {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			log.append(item.msg).append('\n');
		return log.toString();
	}

	/** Runs the UI thread until the game's activity has started another. */
	protected void awaitStartedActivity() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the caller can still take it with
				// getNextStartedActivity.
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
	}

	/** The host activity of a view that the game's activity launched. */
	protected ActivityController<HSPUiActivity> hostOf(String uri) throws Exception {
		// null means other code, such as a purchase, already started the host, so only the wait is
		// needed.
		if (uri != null)
			HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri(uri));
		awaitStartedActivity();
		// Reads the game's queue, so the launch must have happened while ResourceUtil held the
		// game's activity.
		return Robolectric.buildActivity(HSPUiActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	protected static void click(Activity host, String tag) {
		content(host).findViewWithTag(tag).performClick();
	}

	/** Ticks both terms and taps login; answers the Kakao login activity when resultCode is given. */
	protected static void login(Activity host, Integer resultCode, Intent answer) {
		click(host, "hsp.auth.kakao.welcome.gameterms.checkbox");
		click(host, "hsp.auth.kakao.welcome.privacyterms.checkbox");
		click(host, "hsp.auth.kakao.welcome.login.button");
		if (resultCode != null)
			shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), resultCode, answer);
	}

	/** Signs the user in on the Kakao welcome screen, which then closes as Android closes it. */
	protected void signIn(String userId) throws Exception {
		ActivityController<HSPUiActivity> welcome = hostOf("auth.kakao.welcome");
		login(welcome.get(), Activity.RESULT_OK, new Intent().putExtra("user_id", userId));
		// Destroying the host makes HSPUiActivity.onDestroy return ResourceUtil to the game's
		// activity, so later launches and purchases start from it.
		welcome.pause().stop().destroy();
	}
}
