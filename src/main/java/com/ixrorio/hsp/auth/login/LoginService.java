/*
 * Base of the login services. Each constructor registers itself as the service getLoginService
 * returns, and subclasses fill the user id and member number when their login completes.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.core.HSPResHandler;

/**
 * The platform's login service: the one made last with HSPCore.
 */
public abstract class LoginService {
	private static LoginService sLoginService;

	/**
	 * Subclasses set this while a login request is pending.
	 */
	protected boolean mLoginProcessing = false;
	protected String mUserId;
	protected long mMemberNo;

	protected LoginService() {
		sLoginService = this;
	}

	public static LoginService getLoginService() {
		return sLoginService;
	}

	public boolean isLoginProcessing() {
		return mLoginProcessing;
	}

	public String getUserId() {
		return mUserId;
	}

	public long getMemberNo() {
		return mMemberNo;
	}

	public abstract void appLogin(Activity activity, HSPResHandler handler);
}
