/*
 * Holds the one process-wide platform instance. createInstance builds it from the game activity,
 * loads the settings asset into its HSPConfiguration, points ResourceUtil at the activity and
 * makes the Kakao login service. Other classes reach the settings, the activity and the payment
 * service through getInstance, so createInstance must run before any of them.
 */
package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginService;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The platform's entry: the game creates it once with its activity.
 */
public class HSPCore {
	private static final String TAG = "HSPCore";

	/**
	 * Null until the first createInstance call, and replaced by each later call.
	 */
	private static HSPCore sInstance;

	private final Activity mGameActivity;
	private final HSPConfiguration mConfiguration = new HSPConfiguration();
	private final PaymentService mPaymentService = new PaymentService();

	private HSPCore(Activity activity) {
		mGameActivity = activity;
		try {
			InputStream in = activity.getAssets().open("HSPConfiguration.properties");
			mConfiguration.load(in);
			in.close();
		} catch (IOException e) {
			// A missing or unreadable asset leaves the settings empty, so every lookup then
			// returns null.
			Log.e(TAG, "HSPConfiguration.properties not loaded", e);
		}
	}

	public static synchronized HSPCore createInstance(Activity activity) {
		sInstance = new HSPCore(activity);
		ResourceUtil.setActivity(activity);
		new KakaoLoginService();
		return sInstance;
	}

	public static HSPCore getInstance() {
		return sInstance;
	}

	public HSPConfiguration getConfiguration() {
		return mConfiguration;
	}

	public Activity getGameActivity() {
		return mGameActivity;
	}

	public PaymentService getPaymentService() {
		return mPaymentService;
	}

	public long getMemberNo() {
		return LoginService.getLoginService().getMemberNo();
	}
}
