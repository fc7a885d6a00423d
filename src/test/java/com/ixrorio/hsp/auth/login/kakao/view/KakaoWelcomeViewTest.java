/*
 * Drives the Kakao welcome screen inside a real HSPUiActivity under Robolectric. Each test starts
 * the SDK, launches the screen by name through hostOf and finds widgets by tag. The tests cover
 * theme and orientation handling, sign-in success, cancel and error, the terms-agreement guard,
 * and terms links that swap the screen in place.
 */
package com.ixrorio.hsp.auth.login.kakao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.meltavia.android.GameTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class KakaoWelcomeViewTest extends GameTestCase {

	/**
	 * Searches only the host's content view, by "hsp.auth.kakao.welcome." plus the suffix.
	 */
	private static View tagged(Activity host, String tag) {
		return content(host).findViewWithTag("hsp.auth.kakao.welcome." + tag);
	}

	private static int orientation(Activity host) {
		// The orientation of the login button's parent LinearLayout tells which layout variant is
		// showing.
		return ((LinearLayout) tagged(host, "login.button").getParent()).getOrientation();
	}

	@Test
	public void opensByOrientationWithThemeAndKeepsTicksOnRotation() throws Exception {
		// The _PORT keys are set before launch, so the portrait view reads them when it is built.
		startSdk().getConfiguration().setProperty("KAKAO_WELCOME_VIEW_BACKGROUND_COLOR_PORT", "#112233");
		HSPCore.getInstance().getConfiguration().setProperty("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_PORT", "FIT_XY");
		ActivityController<HSPUiActivity> welcome = hostOf("auth.kakao.welcome");
		HSPUiActivity host = welcome.get();
		assertEquals(LinearLayout.VERTICAL, orientation(host));
		ImageView background = (ImageView) tagged(host, "background");
		// "#112233" has no alpha, so the drawable colour is opaque 0xFF112233.
		assertEquals(0xFF112233, ((ColorDrawable) background.getBackground()).getColor());
		assertEquals(ImageView.ScaleType.FIT_XY, background.getScaleType());
		Spanned terms = (Spanned) ((TextView) tagged(host, "gameterms.text")).getText();
		// Checks that the text covered by the first clickable span is the link label.
		assertEquals("Terms of Service", terms.subSequence(terms.getSpanStart(terms.getSpans(0, terms.length(),
				ClickableSpan.class)[0]), terms.getSpanEnd(terms.getSpans(0, terms.length(), ClickableSpan.class)[0])).toString());
		// The screen holds the internal lock while shown; the pause below must release it.
		assertTrue(HSPInternalState.isLock());

		// Ticks only the game terms, so after rotation a kept tick can be told apart from the
		// default.
		tagged(host, "gameterms.checkbox").performClick();
		RuntimeEnvironment.setQualifiers("+land");
		// The host passes the new orientation to its view through onRotate.
		welcome.configurationChange();
		assertEquals(LinearLayout.HORIZONTAL, orientation(host));
		assertTrue(((CheckBox) tagged(host, "gameterms.checkbox")).isChecked());
		assertFalse(((CheckBox) tagged(host, "privacyterms.checkbox")).isChecked());

		welcome.pause();
		assertFalse(HSPInternalState.isLock());
	}

	@Test
	public void signInClosesEveryView() throws Exception {
		startSdk();
		HSPUiActivity host = hostOf("auth.kakao.welcome").get();
		// Passing null leaves the login activity unanswered, so the progress dialog is still up
		// for the check.
		login(host, null, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Answers the login activity with success and user id "1234", which must become member
		// number 1234.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("user_id", "1234"));
		assertTrue(HSPLoginService.isWelcomeLogin());
		assertEquals("1234", LoginService.getLoginService().getUserId());
		assertEquals(1234, HSPCore.getInstance().getMemberNo());
		assertTrue(host.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancelledSignInOnlyClosesTheProgress() throws Exception {
		startSdk();
		HSPUiActivity host = hostOf("auth.kakao.welcome").get();
		login(host, Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(host.isFinishing());
		assertFalse(HSPLoginService.isWelcomeLogin());
		// The latest alert is still the progress dialog, so no error alert followed it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void failedSignInShowsTheError() throws Exception {
		startSdk();
		HSPUiActivity host = hostOf("auth.kakao.welcome").get();
		login(host, Activity.RESULT_FIRST_USER, new Intent().putExtra("message", "Kakao is down"));
		// The text follows HSPResultUtil's "message (code)" form.
		assertEquals("Kakao is down (-500)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(host.isFinishing());
		assertFalse(LoginService.getLoginService().isLoginProcessing());
	}

	@Test
	public void untickedTermsAlertAndStartNoSignIn() throws Exception {
		startSdk();
		HSPUiActivity host = hostOf("auth.kakao.welcome").get();
		// One click ticks the game terms only; the privacy terms stay unticked.
		tagged(host, "gameterms.checkbox").performClick();
		tagged(host, "login.button").performClick();
		assertEquals("Please agree to both terms to start.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(LoginService.getLoginService().isLoginProcessing());
	}

	@Test
	public void termsLinksOpenTheirPagesInPlaceOfTheWelcomeScreen() throws Exception {
		startSdk();
		HSPUiActivity host = hostOf("auth.kakao.welcome").get();
		for (String terms : new String[] { "gameterms", "privacyterms" }) {
			// The host is ResourceUtil's live activity, so each relaunch swaps the view in the
			// same host.
			HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.kakao.welcome"));
			TextView text = (TextView) tagged(host, terms + ".text");
			Spanned spanned = (Spanned) text.getText();
			// The link swaps in the terms page, so the lock must drop and the content becomes a
			// TextView that starts with the page's heading.
			spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
			assertFalse(HSPInternalState.isLock());
			assertTrue(((TextView) content(host)).getText().toString().startsWith(
					terms.equals("gameterms") ? "Terms of Service\n" : "Collection of personal information\n"));
		}
	}
}
