/*
 * Callback that receives a platform result; callers here pass null for recData.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

public interface HSPResHandler {
	void onReceive(Object context, HSPResult result, byte[] recData);
}
