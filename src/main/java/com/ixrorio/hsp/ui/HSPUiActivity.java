/*
 * Hosts one swappable view at a time. onCreate takes the HSPUiUri from the launching intent,
 * builds its view by reflection and then passes each lifecycle, rotation and activity-result
 * callback to whichever view is current. While alive the activity holds ResourceUtil's activity
 * slot, so HSPUiLauncher reuses it for later launches. onDestroy hands that slot back to the
 * game's activity.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixrorio.hsp.HSPCore;

/**
 * The host activity of the platform's views: it shows the current view and hands its lifecycle on
 * to it. While it lives, it is ResourceUtil's activity.
 */
public class HSPUiActivity extends Activity {
	/**
	 * Intent key under which HSPUiLauncher puts the serialized HSPUiUri.
	 */
	static final String EXTRA_URI = "hsp.ui.uri";

	private ContentViewContainer mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the view is built, so ResourceUtil lookups made while it is built
		// resolve against this activity.
		ResourceUtil.setActivity(this);
		show((HSPUiUri) getIntent().getSerializableExtra(EXTRA_URI));
	}

	/** Closes the view shown before and shows the URI's view, made by reflection. */
	void show(HSPUiUri uri) {
		// The outgoing view is paused before the new one is constructed.
		ContentViewContainer closed = mView;
		if (closed != null) {
			closed.onPause();
		}
		try {
			// The view class must have a public constructor taking an HSPUiUri; any reflection
			// failure ends in IllegalStateException.
			mView = (ContentViewContainer) Class.forName(uri.getViewClassName())
					.getConstructor(HSPUiUri.class).newInstance(uri);
		} catch (Exception e) {
			throw new IllegalStateException("No view for " + uri, e);
		}
		// Only a swap resumes the new view here; on first show the activity's own onResume follows
		// and resumes it.
		if (closed != null) {
			mView.onResume();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mView.onRotate(newConfig.orientation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the slot back only if no newer activity has taken it since.
		if (ResourceUtil.getActivity() == this) {
			ResourceUtil.setActivity(HSPCore.getInstance().getGameActivity());
		}
	}
}
