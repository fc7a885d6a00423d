/*
 * Queues a runnable on the main looper, so it runs later even when called from the main thread.
 */
package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
