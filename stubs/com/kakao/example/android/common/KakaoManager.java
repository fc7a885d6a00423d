package com.kakao.example.android.common;

import android.content.Context;

import com.kakao.api.Kakao;

/**
 * Stand-in for the Kakao sample's helper: one Kakao for the application.
 */
public class KakaoManager {
	private static Kakao sKakao;

	public static synchronized Kakao getKakao(Context context) {
		Context application = context.getApplicationContext();
		if (sKakao == null || sKakao.getContext() != application)
			sKakao = new Kakao(application);
		return sKakao;
	}
}
