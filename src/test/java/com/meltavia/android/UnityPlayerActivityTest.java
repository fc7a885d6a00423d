/*
 * Drives UnityPlayerActivity under Robolectric and checks what reaches Unity by reading back the
 * lines that the UnityPlayer and perftestAPI stubs log under the tags "Unity" and "perftest".
 * Kakao state is set and inspected through KakaoManager.getKakao(game), the same per-application
 * Kakao the activity talks to. Many Kakao calls only show their answer after idle(), and a Kakao
 * call that needs a signed-in user must come after startSdk() and signIn(). The sender's user id
 * used by link messages and perftest comes from an earlier KakaoLocalUser call, so that call must
 * come first.
 */
package com.meltavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.kakao.api.Kakao;
import com.kakao.example.android.common.KakaoManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UnityPlayerActivityTest extends GameTestCase {

	/**
	 * The status bar is hidden exactly when the window's layout flags carry the FLAG_FULLSCREEN
	 * bit.
	 */
	private boolean fullscreen() {
		return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void startSetsUnityGoingWithItsSettings() {
		// With no meta-data the defaults apply: gles_mode 1, no 8888 colour, fullscreen, the
		// content view focused, and perftest's "p" as the first line of its log.
		startGame();
		assertTrue(log("Unity").contains("init gles_mode=1 trueColor8888=false"));
		assertTrue(fullscreen());
		assertTrue(content(game).isFocused());
		assertTrue(log("perftest").startsWith("p\n"));

		// The stub UnityPlayer reads this meta-data once, in its constructor, so it must be
		// installed before the second startGame to take effect.
		Bundle settings = new Bundle();
		settings.putBoolean("hide_status_bar", false);
		settings.putInt("gles_mode", 2);
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData = settings;
		startGame();
		assertTrue(log("Unity").contains("init gles_mode=2"));
		assertTrue(!fullscreen());
	}

	/**
	 * One stylus pointer at the origin, with the given button state and a stylus source; the other
	 * MotionEvent.obtain arguments are times, meta state, precisions, device, edge flags and
	 * flags, left at 0 or 1.
	 */
	private static MotionEvent pen(int action, int buttonState) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		properties[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		return MotionEvent.obtain(0, 0, action, 1, properties, coords, 0, buttonState, 1, 1, 0, 0,
				InputDevice.SOURCE_STYLUS, 0);
	}

	@Test
	public void lifecycleAndInputReachUnity() {
		// Built with a controller rather than startGame, because the test steps the lifecycle by
		// hand.
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		game = controller.get();
		controller.windowFocusChanged(true);
		// "+land" makes the next configuration change report orientation 2, landscape.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// KEYCODE_A is 29, and the ACTION_MULTIPLE event repeats KEYCODE_B (30) three times, which
		// the log must show as "onKeyMultiple 30 x3".
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		game.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_B, 3));
		// The stylus button goes from up to down here and back to up in the next event, which the
		// test expects as a menu key (82) down followed at once by its up.
		MotionEvent touch = pen(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_STYLUS_PRIMARY);
		game.dispatchTouchEvent(touch);
		// pen() made this a stylus event, yet after dispatch it must be marked as coming from the
		// touchscreen.
		assertEquals(InputDevice.SOURCE_TOUCHSCREEN, touch.getSource());
		game.dispatchTouchEvent(pen(MotionEvent.ACTION_UP, 0));
		// Pausing and destroying must log "pause" and "quit" under Unity and "c" under perftest.
		controller.pause().stop().destroy();

		String unity = log("Unity");
		for (String call : new String[] { "resume", "windowFocusChanged true", "configurationChanged orientation=2",
				"onKeyDown 29", "onKeyUp 29", "onKeyMultiple 30 x3", "onKeyDown 82\nonKeyUp 82", "pause", "quit" })
			assertTrue(call, unity.contains(call));
		assertTrue(log("perftest").contains("c\n"));
	}

	@Test
	public void localUserSendsTheSignedInUserOrTheError() throws Exception {
		startSdk();
		game.KakaoLocalUser();
		idle();
		// Before sign-in the answer is still sent as RecvLocalUser, carrying the error JSON with
		// status -400.
		assertTrue(log("Unity").contains("RecvLocalUser {") && log("Unity").contains("-400"));

		signIn("1234");
		game.KakaoLocalUser();
		idle();
		assertTrue(log("Unity").contains("RecvLocalUser {\"user_id\":\"1234\""));
	}

	@Test
	public void friendsReachUnity() throws Exception {
		startSdk();
		signIn("1234");
		// The friend is added on the same Kakao instance the activity uses, so it shows up in the
		// friends list sent to Unity.
		KakaoManager.getKakao(game).addFriend("77");
		game.KakaoFriends();
		idle();
		assertTrue(log("Unity").contains("RecvFriends {\"friends\":[\"77\"]"));
	}

	@Test
	public void sendLinkMessageSendsThePictureToTheFriend() throws Exception {
		startSdk();
		signIn("1234");
		Kakao kakao = KakaoManager.getKakao(game);
		kakao.addFriend("77");
		// The picture is written to the external files directory under the name that sendImage
		// gives, and must come back as a Bitmap in the sent link.
		FileOutputStream picture = new FileOutputStream(new File(game.getExternalFilesDir(null), "shot.png"));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		picture.close();

		// This call must precede the send: its answer supplies the 1234 that ends up in executeurl
		// as "SendUserSno :1234".
		game.KakaoLocalUser();
		game.KakaoSendLinkMessage("{\"sendType\":\"Image\",\"sendFriendID\":\"77\",\"sendTemplateID\":\"T9\","
				+ "\"sendNickName\":\"Ann\",\"sendImage\":\"shot.png\"}");
		idle();
		Map<String, Object> link = kakao.getSentLinks().get(0);
		// Trace: friend 77, template T9, nickname Ann and the kept user id give "77 T9 Ann
		// SendUserSno :1234".
		assertEquals("77 T9 Ann SendUserSno :1234", link.get("friend_id") + " " + link.get("template_id") + " "
				+ link.get("sender_nick") + " " + link.get("executeurl"));
		assertTrue(link.get("image") instanceof Bitmap);
		assertTrue(log("Unity").contains("RecvSendLinkMessage 0"));

		// Friend 88 was never added, so Kakao answers -404; the malformed JSON that follows must
		// log nothing further under Unity, as the log has to end with that answer.
		game.KakaoSendLinkMessage("{\"sendFriendID\":\"88\"}");
		game.KakaoSendLinkMessage("not json");
		idle();
		assertTrue(log("Unity").endsWith("RecvSendLinkMessage -404\n"));
	}

	/**
	 * Starts a File story post and drives the post screen it opens: child 1 of its content is
	 * taken as the text field and child 2 as the post button, so a change of that layout order
	 * breaks this helper.
	 */
	private ThirdPartyPostStoryActivity postStory() throws Exception {
		game.KakaoStoryPost("{\"kakaoStoryType\":\"File\",\"kakaoStoryMessage\":\"Hi\"}");
		awaitStartedActivity();
		ThirdPartyPostStoryActivity post = Robolectric.buildActivity(ThirdPartyPostStoryActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		((EditText) ((ViewGroup) content(post)).getChildAt(1)).setText("My score");
		((ViewGroup) content(post)).getChildAt(2).performClick();
		// The post screen must finish whether the post succeeds or fails.
		assertTrue(post.isFinishing());
		return post;
	}

	@Test
	public void storyPostOpensThePostScreenThatPostsIt() throws Exception {
		startSdk();
		signIn("1234");
		postStory();
		// The posted text is what was typed on the post screen, not the "Hi" sent by Unity, and a
		// successful post sends Unity no RecvStoryPost.
		assertEquals("My score", KakaoManager.getKakao(game).getStories().get(0));
		assertTrue(!log("Unity").contains("RecvStoryPost"));
	}

	@Test
	public void urlStoryPostDownloadsThePictureOffTheUiThread() throws Exception {
		startSdk();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] picture = png.toByteArray();
		// The server waits up to 5 seconds for this latch before it answers, so
		// answeredAfterReturn is true only if KakaoStoryPost and idle() returned while the
		// download was still pending; a download on the calling thread would stall for the 5
		// seconds and leave it false.
		final CountDownLatch returned = new CountDownLatch(1);
		final boolean[] answeredAfterReturn = { false };
		// Port 0 takes a free port on the loopback address.
		HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pictures.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answeredAfterReturn[0] = returned.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				exchange.sendResponseHeaders(200, picture.length);
				exchange.getResponseBody().write(picture);
				exchange.close();
			}
		});
		pictures.start();
		try {
			game.KakaoStoryPost("{\"kakaoStoryType\":\"Url\",\"kakaoStoryContents\":\"http://"
					+ pictures.getAddress().getHostString() + ":" + pictures.getAddress().getPort() + "/shot.png\"}");
			idle();
			returned.countDown();
			awaitStartedActivity();
		} finally {
			// Stopped in finally so that a failed wait does not leave the server running.
			pictures.stop(0);
		}
		assertTrue(answeredAfterReturn[0]);
		assertNotNull(KakaoManager.getKakao(game).getStoryImage());
	}

	@Test
	public void failedStoryPostTellsUnityAndAlerts() throws Exception {
		// Without startSdk and signIn, the post fails the sign-in check, which must reach Unity as
		// "RecvStoryPost false" and show an alert.
		startGame();
		postStory();
		assertTrue(log("Unity").contains("RecvStoryPost false"));
		assertEquals("포스팅 실패", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void perftestGetsTheKeptUserAndVersion() throws Exception {
		startSdk();
		signIn("1234");
		game.KakaoLocalUser();
		idle();
		// Needs the preceding KakaoLocalUser answer for userId=1234; the app key, company and
		// version are fixed values.
		game.OnLogin_Perftest();
		assertTrue(log("perftest").contains("j appKey=YOUR_PERFTEST_APP_KEY userId=1234 company=SKPOCO version=1.0"));
	}

	@Test
	public void cookieRecommendInfoIsMinusOne() {
		startGame();
		// Must answer -1 and start no other activity.
		game.GetUnityCookieRecommentInfo();
		assertTrue(log("Unity").contains("RecvCookieRecommentInfo -1"));
		assertNull(shadowOf((Activity) game).getNextStartedActivity());
	}
}
