/*
 * Keeps one process-wide welcome-login flag that any caller can set and read; it starts false.
 */
package com.ixrorio.hsp.auth.login;

public class HSPLoginService {
	private static boolean sWelcomeLogin = false;

	public static void setWelcomeLogin(boolean welcomeLogin) {
		sWelcomeLogin = welcomeLogin;
	}

	public static boolean isWelcomeLogin() {
		return sWelcomeLogin;
	}
}
