/*
 * Logs in through the Kakao SDK and stores the result in the shared LoginService fields.
 * Constructing it registers the UI URIs for the welcome view and two terms pages, and makes it the
 * current login service. appLogin marks the login as pending until either callback fires. The host
 * activity must forward its onActivityResult to the static method here so the SDK can finish the
 * login.
 */
package com.ixrorio.hsp.auth.login.kakao;

import android.app.Activity;
import android.content.Intent;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.example.android.common.KakaoManager;

import org.json.JSONObject;

/**
 * Signs in through the Kakao SDK, whose login answers through onActivityResult.
 */
public class KakaoLoginService extends LoginService {

	public KakaoLoginService() {
		HSPUiFactory.registerUiUri(
				"auth.kakao.welcome",
				"com.ixrorio.hsp.auth.login.kakao.view.KakaoWelcomeView",
				"");
		HSPUiFactory.registerUiUri(
				"supports.terms.ixrorio",
				"com.ixrorio.hsp.supports.view.TermsView",
				"text=hsp.supports.terms.ixrorio");
		HSPUiFactory.registerUiUri(
				"supports.terms.personal.collection",
				"com.ixrorio.hsp.supports.view.TermsView",
				"text=hsp.supports.terms.personal.collection");
	}

	@Override
	public void appLogin(final Activity activity, final HSPResHandler handler) {
		mLoginProcessing = true;
		KakaoManager.getKakao(activity).login(activity, new KakaoResponseHandler(activity) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				mLoginProcessing = false;
				mUserId = result.optString("user_id");
				// A Kakao game's member number is its Kakao user id.
				mMemberNo = result.optLong("user_id");
				handler.onReceive(activity, new HSPResult(0, "Success"), null);
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				mLoginProcessing = false;
				// A user cancel is reported as code 16389 instead of the SDK status; every other
				// error passes its Kakao status through as the code.
				int code = kakaoStatus == Kakao.STATUS_CANCELED ? 16389 : kakaoStatus;
				// Unlike the success path, the error path passes null as the context.
				handler.onReceive(null, new HSPResult(code, result.optString("message")), null);
			}
		});
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		KakaoManager.getKakao(ResourceUtil.getContext()).onActivityResult(requestCode, resultCode, data);
	}
}
