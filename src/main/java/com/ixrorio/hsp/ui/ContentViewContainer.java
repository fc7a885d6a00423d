/*
 * Base of the views that replace the host activity's content. The activity is taken from
 * ResourceUtil at construction, setView replaces its content and closeAllView finishes it. The
 * lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Base of the platform's views, shown in the host activity that makes them.
 */
public abstract class ContentViewContainer {
	private final Activity mActivity;

	/** Subclasses read their parameters from the URI that they were launched with. */
	public ContentViewContainer(HSPUiUri uri) {
		// Captured once, so a view keeps the activity that was current when it was built.
		mActivity = ResourceUtil.getActivity();
	}

	protected void setView(View view) {
		mActivity.setContentView(view);
	}

	/** Closes the host activity with its progress dialog. */
	protected void closeAllView() {
		DialogManager.closeProgressDialog();
		mActivity.finish();
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onRotate(int orientation) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
