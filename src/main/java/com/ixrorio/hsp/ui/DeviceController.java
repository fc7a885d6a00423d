/*
 * Returns the current orientation constant from the context's resource configuration.
 */
package com.ixrorio.hsp.ui;

public class DeviceController {
	public static int getOrientation() {
		return ResourceUtil.getContext().getResources().getConfiguration().orientation;
	}
}
