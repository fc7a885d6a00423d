package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Kakao SDK (sign-in, friends, link messages, Kakao Story). The signed-in user
 * comes from the answer of the login activity that login starts, and is kept for the whole app;
 * the friends, the links sent and the stories posted are kept here.
 */
public class Kakao {
	public static final int REQUEST_LOGIN = 0x4b41;
	public static final String ACTION_LOGIN = "com.kakao.api.action.LOGIN";
	public static final int STATUS_CANCELED = -1;
	public static final int STATUS_NOT_SIGNED_IN = -400;

	private final Context mContext;
	private String mUserId;
	private final List<String> mFriends = new ArrayList<String>();
	private final List<Map<String, Object>> mSentLinks = new ArrayList<Map<String, Object>>();
	private final List<String> mStories = new ArrayList<String>();
	private KakaoResponseHandler mLoginHandler;
	private KakaoResponseHandler mStoryHandler;
	private Bitmap mStoryImage;
	private String mStoryText;

	public Kakao(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	private static JSONObject json(String key, Object value, String key2, Object value2) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		map.put(key2, value2);
		return new JSONObject(map);
	}

	public void login(Activity activity, KakaoResponseHandler handler) {
		mLoginHandler = handler;
		activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_LOGIN);
	}

	/**
	 * The login activity answers RESULT_OK with the extra "user_id", RESULT_CANCELED, or another
	 * code with the extra "message".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		KakaoResponseHandler handler = mLoginHandler;
		if (requestCode != REQUEST_LOGIN || handler == null)
			return;
		mLoginHandler = null;
		String userId = data == null ? null : data.getStringExtra("user_id");
		if (resultCode == Activity.RESULT_OK && userId != null) {
			mUserId = userId;
			handler.onComplete(200, 0, json("user_id", userId, "status", 0));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			handler.onError(0, STATUS_CANCELED, json("status", STATUS_CANCELED, "message", "Login canceled"));
		} else {
			handler.onError(401, -500, json("status", -500, "message",
					data == null ? "Login failed" : data.getStringExtra("message")));
		}
	}

	private boolean signedIn(KakaoResponseHandler handler) {
		if (mUserId == null)
			handler.onError(401, STATUS_NOT_SIGNED_IN, json("status", STATUS_NOT_SIGNED_IN, "message", "Not signed in"));
		return mUserId != null;
	}

	public void localUser(KakaoResponseHandler handler) {
		if (signedIn(handler))
			handler.onComplete(200, 0, json("user_id", mUserId, "status", 0));
	}

	public void friends(KakaoResponseHandler handler) {
		if (signedIn(handler))
			handler.onComplete(200, 0, json("friends", new JSONArray(mFriends), "status", 0));
	}

	public void addFriend(String userId) {
		mFriends.add(userId);
	}

	public void sendLinkMessage(Context context, KakaoResponseHandler handler, String friendId, String templateId,
			Map<String, Object> metaInfo) {
		if (!signedIn(handler))
			return;
		if (!mFriends.contains(friendId)) {
			handler.onError(404, -404, json("status", -404, "message", "No friend " + friendId));
			return;
		}
		Map<String, Object> link = new HashMap<String, Object>(metaInfo);
		link.put("friend_id", friendId);
		link.put("template_id", templateId);
		mSentLinks.add(link);
		handler.onComplete(200, 0, json("status", 0, "friend_id", friendId));
	}

	public List<Map<String, Object>> getSentLinks() {
		return mSentLinks;
	}

	public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<?> postActivity,
			Bitmap image, String text) {
		mStoryHandler = handler;
		mStoryImage = image;
		mStoryText = text;
		activity.startActivity(new Intent(activity, postActivity));
	}

	public Bitmap getStoryImage() {
		return mStoryImage;
	}

	public String getStoryText() {
		return mStoryText;
	}

	/** Posts the kept picture with the text, and answers the handler of startPostStoryActivity. */
	public void postStory(String text) {
		if (!signedIn(mStoryHandler))
			return;
		mStories.add(text);
		mStoryHandler.onComplete(200, 0, json("status", 0, "content", text));
	}

	public List<String> getStories() {
		return mStories;
	}
}
