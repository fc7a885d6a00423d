/*
 * Holds the one activity the UI layer currently works on and resolves resource names to ids
 * against its package at call time. Every lookup follows whichever activity was set last, so
 * results change as HSPUiActivity takes and returns the slot.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks the platform's resources up by name, on the current activity.
 */
public class ResourceUtil {
	private static Activity sActivity;

	/**
	 * Synchronized like getActivity, so a value set on one thread is seen by a read on another.
	 */
	public static synchronized void setActivity(Activity activity) {
		sActivity = activity;
	}

	public static synchronized Activity getActivity() {
		return sActivity;
	}

	public static Context getContext() {
		return getActivity();
	}

	private static int getId(String name, String type) {
		Context context = getContext();
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View getLayout(String name) {
		return LayoutInflater.from(getContext()).inflate(getId(name, "layout"), null);
	}

	public static String getString(String name) {
		return getContext().getString(getId(name, "string"));
	}

	public static int getColor(String name) {
		return getContext().getResources().getColor(getId(name, "color"));
	}

	/** Returns null when there is no drawable of that name. */
	public static Drawable getDrawable(String name) {
		int id = getId(name, "drawable");
		// Only drawables check for id 0; the other lookups pass it straight on to Resources.
		return id == 0 ? null : getContext().getResources().getDrawable(id);
	}
}
