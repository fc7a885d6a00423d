/*
 * Routes a screen request to the host activity: it reuses a live host or starts a new one from
 * ResourceUtil's current activity.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.util.Log;

public class HSPUiLauncher {
	private static final HSPUiLauncher sInstance = new HSPUiLauncher();

	public static HSPUiLauncher getInstance() {
		return sInstance;
	}

	/**
	 * Shows the URI's view in the host activity. An open host that is not finishing swaps its view
	 * for the new one; otherwise a host activity is started.
	 */
	public void launch(HSPUiUri uri) {
		Log.d("HSPUiLauncher", "launch " + uri);
		Activity activity = ResourceUtil.getActivity();
		// A live host swaps its view in place, so a launch from a visible screen replaces that
		// view instead of stacking a second host.
		if (activity instanceof HSPUiActivity && !activity.isFinishing()) {
			((HSPUiActivity) activity).show(uri);
		} else {
			// The URI travels as a Serializable extra, which the host reads back in onCreate.
			activity.startActivity(new Intent(activity, HSPUiActivity.class)
					.putExtra(HSPUiActivity.EXTRA_URI, uri));
		}
	}
}
