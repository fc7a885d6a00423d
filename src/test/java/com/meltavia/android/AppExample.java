/*
 * Runs a scripted session for inspection, not assertion. It starts the SDK, signs in, adds friend
 * "77" to the Kakao object and calls the game activity's methods, with Robolectric's log streamed
 * to standard output.
 */
package com.meltavia.android;

import com.kakao.example.android.common.KakaoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as Android starts it, then the calls that Unity's scripts make. It prints the log, where
 * the Unity stand-in shows what Unity receives. Run: mvn -q test -Dtest=AppExample
 */
public class AppExample extends GameTestCase {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		startSdk();
		signIn("1234");
		KakaoManager.getKakao(game).addFriend("77");
		game.KakaoLocalUser();
		// Runs the work posted so far before the next calls.
		idle();
		game.KakaoFriends();
		game.KakaoSendLinkMessage("{\"sendType\":\"Text\",\"sendFriendID\":\"77\",\"sendTemplateID\":\"T1\","
				+ "\"sendNickName\":\"Ann\"}");
		game.OnLogin_Perftest();
		game.GetUnityCookieRecommentInfo();
		idle();
	}
}
