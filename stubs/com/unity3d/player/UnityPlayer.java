package com.unity3d.player;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Stand-in for the Unity engine's player. It runs no game: it logs under the tag "Unity" each call
 * that the activity makes and each message sent to Unity's scripts.
 */
public class UnityPlayer {
	private static final String TAG = "Unity";

	public static Activity currentActivity;

	private final Bundle mSettings;
	private final View mView;

	public UnityPlayer(Activity activity) {
		currentActivity = activity;
		Bundle settings = null;
		try {
			settings = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no application info", e);
		}
		mSettings = settings != null ? settings : new Bundle();
		mView = new View(activity);
		mView.setFocusable(true);
		mView.setFocusableInTouchMode(true);
	}

	/**
	 * Unity's UnitySendMessage calls the named method on the named object in the game's scripts;
	 * this stub only logs the three strings.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		Log.d(TAG, "UnitySendMessage " + object + " " + method + " " + message);
	}

	/** The application's meta-data. */
	public Bundle getSettings() {
		return mSettings;
	}

	/**
	 * Unity's init starts the engine with these settings; this stub only logs them.
	 */
	public void init(int glesMode, boolean trueColor8888) {
		Log.d(TAG, "init gles_mode=" + glesMode + " trueColor8888=" + trueColor8888);
	}

	public View getView() {
		return mView;
	}

	public void quit() {
		Log.d(TAG, "quit");
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	public void resume() {
		Log.d(TAG, "resume");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.d(TAG, "configurationChanged orientation=" + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "windowFocusChanged " + hasFocus);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp " + keyCode);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown " + keyCode);
		return true;
	}

	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		Log.d(TAG, "onKeyMultiple " + keyCode + " x" + count);
		return true;
	}
}
