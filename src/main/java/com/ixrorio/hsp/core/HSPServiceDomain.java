/*
 * True only when the HSP_SERVICE_DOMAIN setting equals KAKAO, ignoring case; an unset item gives
 * false.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;

public class HSPServiceDomain {
	public static boolean isKakaoGame() {
		return "KAKAO".equalsIgnoreCase(HSPCore.getInstance().getConfiguration()
				.getConfigurationItem("HSP_SERVICE_DOMAIN"));
	}
}
