/*
 * Reads theme values from HSPCore's configuration and maps scale-type names onto
 * ImageView.ScaleType.
 */
package com.ixrorio.hsp.ui.view;

import android.widget.ImageView;

import com.ixrorio.hsp.HSPCore;

/**
 * Theme items come from the configuration; an unset item is null.
 */
public class HSPUiTheme {
	public String getUiThemeItem(String key) {
		return HSPCore.getInstance().getConfiguration().getConfigurationItem(key);
	}

	/** An ImageView.ScaleType by name, such as CENTER_CROP; null for an unknown name. */
	public static ImageView.ScaleType getScaleType(String name) {
		try {
			// valueOf matches only the exact constant name, so "fit_xy" yields null.
			return ImageView.ScaleType.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
