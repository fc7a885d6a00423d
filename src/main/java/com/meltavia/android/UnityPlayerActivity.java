/*
 * Hosts the Unity player as the whole screen of an Android activity and bridges it to the Kakao
 * platform and the Samsung S Pen library. Lifecycle, focus, configuration and key callbacks are
 * forwarded to UnityPlayer, and every touch is relabeled as a touchscreen event first. Public
 * entry methods store their JSON parameters in fields and post a numbered message to handler,
 * which runs the matching Kakao request on the thread that built the activity. Results return to
 * Unity through UnitySendMessage to the object Global. mUser_id is shared state: a successful
 * LocalUser fills it, and link messages and OnLogin_Perftest read it later.
 */
package com.meltavia.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.example.android.common.KakaoManager;
import com.kakao.example.android.common.MessageUtil;
import com.nhnent.perftest.perftestAPI;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenDetachmentListener;
import com.samsung.spensdk.applistener.SPenTouchListener;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{

	/**
	 * Library object for S Pen events; onCreate creates it and gives it its detachment and touch
	 * listeners.
	 */
	SPenEventLibrary mSPenEventLibrary;
	
	private UnityPlayer mUnityPlayer;
	
	//카카오 플레이어 및 오브젝트 변수
    private Kakao kakao;
    // 카카오 플레이어의 Request Code
    private static final int REQUEST_KAKAO_GAME_LEAGUE = 1;

    // Intent로 넘어오는 파라미터와 결과값을 넘기기 위해서 사용
    private static final String KEY_LEAGUE_ID = "league_id";
    
	private static final String CHECK_PACKAGE_NAME = "com.SKPOCO.theme.kakaohome";
    
    // Setup activity layout
    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate (Bundle savedInstanceState)
    {		
		super.onCreate(savedInstanceState);		
		// Window features must be requested before setContentView adds content, so this comes
		// ahead of the player view being set below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mUnityPlayer = new UnityPlayer(this);
		// The player's settings decide fullscreen; when the hide_status_bar key is absent, the
		// default true hides the status bar.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;
		// The player must be initialised with the GLES mode (1 when the setting is unset) before
		// its view is taken and shown; 32-bit colour is switched off here.
		mUnityPlayer.init(glesMode, trueColor8888);


		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		// Focus goes to the player view so that key events reach it first.
		playerView.requestFocus();

        perftestAPI.p();

        // StrictMode exists from API 9, but this relaxes it only above 9.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			 // permitAll lifts every thread-policy check for this thread, including network and
			 // disk access on the main thread.
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			 StrictMode.setThreadPolicy(policy);
		}
        
        
		// Create SPen Touch Listener
		mSPenEventLibrary = new SPenEventLibrary();
 
		// Initialize Touch Listener
		mSPenEventLibrary.registerSPenDetachmentListener(this,
				new SPenDetachmentListener() {

					@Override
					public void onSPenDetached(boolean detached) {
					}
				});
		
	    // The listener is attached to the root of the decor view, so it sees touches anywhere in
	    // the window. Returning false from the three touch callbacks leaves those events
	    // unconsumed, so they continue through normal dispatch.
	    mSPenEventLibrary.setSPenTouchListener(getWindow().getDecorView().getRootView(),new SPenTouchListener() {
			@Override
			public boolean onTouchFinger(View view, MotionEvent event) {
				return false;
			}
			@Override
			public boolean onTouchPen(View view, MotionEvent event) {
				return false;
			}
			@Override
			public boolean onTouchPenEraser(View view, MotionEvent event) {
				return false;
			}
			// The pen's side button acts as the menu key
			@Override
			public void onTouchButtonDown(View view, MotionEvent event) {
				sendKeyDownEvent(KeyEvent.KEYCODE_MENU);
			}
			@Override
			public void onTouchButtonUp(View view, MotionEvent event) {
				sendKeyUpEvent(KeyEvent.KEYCODE_MENU);
			}
		
		});
	    
	    // Create Kakao Platform
	    kakao = KakaoManager.getKakao(getApplicationContext());
    }

    @SuppressLint("NewApi")
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
    	// Report every touch as a touchscreen event
    	ev.setSource( InputDevice.SOURCE_TOUCHSCREEN );
    	
    	// Changing the source before calling super means Unity receives pen and other pointer
    	// input as if it came from the touchscreen.
    	return super.dispatchTouchEvent(ev);
    }
    
    private void sendKeyDownEvent(int keyCode)
    {
    	// The synthetic event goes through the activity's own key dispatch, so if no focused view
    	// consumes it, it ends in onKeyDown below and reaches UnityPlayer.
    	dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }
 
    private void sendKeyUpEvent(int keyCode)
    {
    	dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
	// The player is told to quit before the activity's own teardown runs.
	mUnityPlayer.quit();
        super.onDestroy();
    }

	// Pause Unity
    @Override public void onPause()
    {
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity
    @Override public void onResume()
    {
		super.onResume();
		// The player resumes only after the activity itself has resumed, mirroring onPause, which
		// pauses the player after super.onPause.
		mUnityPlayer.resume();
	}

	// This ensures the layout will be correct.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
		super.onConfigurationChanged(newConfig);
		// Forwarding the new configuration lets the player redo its layout for the changed
		// orientation or screen size.
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
		super.onWindowFocusChanged(hasFocus);
                mUnityPlayer.windowFocusChanged(hasFocus);
	    	perftestAPI.c();
    }

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp     (int keyCode, KeyEvent event) { return mUnityPlayer.onKeyUp(keyCode, event); }
    @Override public boolean onKeyDown   (int keyCode, KeyEvent event) { return mUnityPlayer.onKeyDown(keyCode, event); }
    @Override public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) { return mUnityPlayer.onKeyMultiple(keyCode, count, event); }
    
    /**
     * Reads this app's own package info to pass its versionName along with mUser_id. mUser_id is
     * filled only after LocalUser succeeds, so calling this earlier passes an empty id.
     */
    public void OnLogin_Perftest(){
    	PackageInfo packageInfo = null;		
		try {
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		perftestAPI.j( "YOUR_PERFTEST_APP_KEY", mUser_id, "SKPOCO", 
				packageInfo.versionName, this.getApplicationContext() );
    }
      
    private String friendsID = "";
    private String message = "";
	private String kakaoStoryType = "";
    private String kakaoStoryContents = "";
    
	private String sendType = "";
    private String sendFriendID = "";
    private String sendNickName = "";
    private String sendTemplateID = "";
    private String sendImage = "";
    private String sdPath = "";
    
    private String adbrixRetention = ""; 

    /**
     * Prefix of the executeurl sent with link messages; with mUser_id "12345" the value becomes
     * "SendUserSno :12345".
     */
    private String ExecuteurlSepStr = "SendUserSno :";
    /**
     * Kakao user id, set in LocalUser's success callback and empty until then.
     */
    private String mUser_id = "";
    	    
    /**
     * The entry point only posts code 0, so the request runs on handler's thread, not on the
     * caller's.
     */
    public void KakaoLocalUser()
    {    		
		this.handler.sendEmptyMessage(0);		
    }
    
    public void KakaoFriends()
    {
    	this.handler.sendEmptyMessage(1);		
    }

    /**
     * Parses a JSON object whose keys fill the send* fields; optString turns a missing key into
     * "", and malformed JSON is printed and nothing is sent. Example:
     * {"sendType":"Image","sendImage":"shot.png"} later loads <external files dir>/shot.png as the
     * attached image.
     */
    public void KakaoSendLinkMessage( String in_result )
	{
		try {		
			JSONObject obj = new JSONObject(in_result);
			sendType 			= obj.optString("sendType");
	    	sendFriendID 		= obj.optString("sendFriendID");	    	
	    	sendTemplateID 		= obj.optString("sendTemplateID");	    		    	
	    	sendNickName 		= obj.optString("sendNickName");	 
	    	sendImage			= obj.optString("sendImage");

	    	// sdPath is the app's external files directory, the folder both image-loading paths
	    	// read from.
	    	sdPath = this.getExternalFilesDir(null).toString();
			
			this.handler.sendEmptyMessage(7);
		} catch (JSONException e) {					
			e.printStackTrace();
		}		
	}
	
	/**
	 * Static, so it is reachable without an instance of this activity; KakaoStoryPost overwrites
	 * it on every call.
	 */
	public static String kakaoStoryMessage = "";
    /**
     * Follows the same pattern as KakaoSendLinkMessage: fills the story fields from JSON and posts
     * code 3 so that StoryPost runs.
     */
    public void KakaoStoryPost( String in_result )
	{
		try {		
			JSONObject obj = new JSONObject(in_result);
	    	kakaoStoryType 			= obj.optString("kakaoStoryType");
	    	kakaoStoryMessage 		= obj.optString("kakaoStoryMessage");	    	
	    	kakaoStoryContents 		= obj.optString("kakaoStoryContents");	    		    	
	    	sdPath = this.getExternalFilesDir(null).toString();
			this.handler.sendEmptyMessage(3);
		} catch (JSONException e) {					
			e.printStackTrace();
		}
		
	}
    
    // 자동 로그인 처리
	public void LocalUser(){		
		// 자동로그인을 위한 Request Handler
    	KakaoResponseHandler localUserHandler = new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()){
			// 자동로그인 결과가 틀린 경우(쿠키가 만료된 경우 등)
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				// 자동로그인 실패에 대한 처리
    			if( kakaoStatus == -400 ){
    				// Whatever kakaoStatus is, the error JSON goes to RecvLocalUser unchanged, the
    				// same callback used for success, so Unity must tell the cases apart from the
    				// JSON contents.
    				String value = result.toString();
    				UnityPlayer.UnitySendMessage("Global", "RecvLocalUser", value);
    			}
    			else{
    				String value = result.toString();
    				UnityPlayer.UnitySendMessage("Global", "RecvLocalUser", value);
    			}
			}

			// 자동로그인 결과가 맞는 경우(성공)
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// 성공 처리
				mUser_id = result.optString("user_id");				
				// mUser_id is stored before Unity is notified, so it is already set when Unity
				// reacts to this message.
				String value = result.toString(); 
				UnityPlayer.UnitySendMessage("Global", "RecvLocalUser", value);
			}    		
    	};
    	// The request is asynchronous; its result arrives only through one of the two callbacks
    	// above.
    	this.kakao.localUser(localUserHandler);		
    }
    
    // 친구 목록 요청 호출
	public void Friends(){		
		// 친구 목록 요청 Request Handler
    	KakaoResponseHandler friendsHandler = new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()){
			// 친구 목록 요청 결과가 틀린 경우(쿠키가 만료된 경우 등)
    		@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
    			// 친구목록 실패에 대한 처리
        		String value = result.toString();    
				// Failures and successes both go to RecvFriends with the raw result JSON.
				UnityPlayer.UnitySendMessage("Global", "RecvFriends", value);
    		}
    		
			// 친구 목록 요청 결과가 맞는 경우(성공)
    		@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// 성공 처리
        		UnityPlayer.UnitySendMessage("Global", "RecvFriends", result.toString());
	    	}		
    	};
    	this.kakao.friends(friendsHandler);		    
    }
    
    public void SendMessage(){    	
    }
    
    // 링크 메시지 전송
    public void _SendLinkMessage() {
    	// Runs on the UI thread of the current Unity activity. The metadata is built from fields
    	// that KakaoSendLinkMessage fills, so that call must come first.
    	UnityPlayer.currentActivity.runOnUiThread( new Runnable() {        
    		public void run() {
		        HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
		        linkMessageMetaInfo.put("sender_nick", sendNickName);
		        linkMessageMetaInfo.put("message", "");
		        linkMessageMetaInfo.put("executeurl", ExecuteurlSepStr + mUser_id);
		        
		        // Only sendType "Image" attaches a bitmap; any other value, including empty, sends
		        // the same request without the image key. Both branches report kakaoStatus as a
		        // string to RecvSendLinkMessage.
		        if( "Image".equals(sendType) ){ 
		        	String Path = sdPath + "/" + sendImage;		
					// decodeFile returns null if the file is missing or cannot be decoded, and
					// that null is put into the map as the image.
					Bitmap image = BitmapFactory.decodeFile(Path);
			        linkMessageMetaInfo.put("image", image);
			        // 메시지 전송 결과 Request Handler
			        kakao.sendLinkMessage(UnityPlayer.currentActivity.getApplicationContext(), new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()){
						// 메시지 전송 결과가 틀린 경우(쿠키가 만료된 경우 등)
			    		@Override
						public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			    			// 메시지 전송 실패에 대한 처리
			    			UnityPlayer.UnitySendMessage("Global", "RecvSendLinkMessage", Integer.toString(kakaoStatus));
						}
						
						// 메시지 전송 결과가 맞는 경우(성공)			
						@Override
						public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
							// 성공 처리
							UnityPlayer.UnitySendMessage("Global", "RecvSendLinkMessage", Integer.toString(kakaoStatus));
        	            }    		
			    	}, sendFriendID, sendTemplateID, linkMessageMetaInfo);
		        }
		        else{
			        kakao.sendLinkMessage(UnityPlayer.currentActivity.getApplicationContext(), new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()){
						// 메시지 전송 결과가 틀린 경우(쿠키가 만료된 경우 등)
			    		@Override
						public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			    			// 메시지 전송 실패에 대한 처리
			    			UnityPlayer.UnitySendMessage("Global", "RecvSendLinkMessage", Integer.toString(kakaoStatus));
						}
						
						// 메시지 전송 결과가 맞는 경우(성공)			
						@Override
						public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
							// 성공 처리
							UnityPlayer.UnitySendMessage("Global", "RecvSendLinkMessage", Integer.toString(kakaoStatus));
        	            }    		
			    	}, sendFriendID, sendTemplateID, linkMessageMetaInfo);
		        }
    		}
        }); 
    }

	public String _storyStr = "";
    public void StoryPost(){
    	
    	// The picture is read off the UI thread; the post itself starts on the UI thread.
    	new Thread( new Runnable() {   
    		public void run() {
    		    
    			Bitmap bitmap = null;
    			// For type "Url" the image is downloaded from kakaoStoryContents; a stream that
    			// cannot be decoded makes decodeStream return null.
    			if( "Url".equals(kakaoStoryType) ){
    				try {
    					URLConnection conn = new URL(kakaoStoryContents).openConnection();
    					conn.connect();
	    				InputStream is      = conn.getInputStream();
	    				BufferedInputStream bis = new BufferedInputStream(is);
	    				bitmap = BitmapFactory.decodeStream(bis);
	    				bis.close();
	    				is.close();
    				} catch (IOException e) {
    					// a failed download posts without an image
    				}
				}
				else{
					// Any other type, including empty, reads a fixed file name from the external
					// files directory.
					String Path = sdPath + "/" + "PokoPangCapture.png";
					Log.d("StoryPost", Path);		
					bitmap = BitmapFactory.decodeFile(Path);
				}
    		    
    		    // A final copy is needed so the inner Runnable can capture the bitmap, which may
    		    // be null.
    		    final Bitmap image = bitmap;
    		    UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
    		    public void run() {
    		    // 글 작성 결과 Request Handler
    		    _storyStr = "";
    	    	// _storyStr is reset to empty just before it is passed as the post's text.
    	    	kakao.startPostStoryActivity(new KakaoResponseHandler(getApplicationContext()){
    	    		// 글 작성 결과가 틀린 경우(쿠키가 만료된 경우 등)
    	            @Override
    	            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
    	    			Log.d("UnityPlayer.currentActivity", "1");
    	    			// Only failure is reported to Unity, as "false" plus an alert; success
    	    			// only logs, so Unity gets no RecvStoryPost message then.
    	    			UnityPlayer.UnitySendMessage("Global", "RecvStoryPost", "false");
    					MessageUtil.alert(UnityPlayer.currentActivity, "포스팅 실패");
    				}
    				
    				// 글 작성 결과가 맞는 경우(성공)
    	            @Override
    	            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
    	            	Log.d("UnityPlayer.currentActivity", "2");
    				}    		
    		    }, UnityPlayer.currentActivity, ThirdPartyPostStoryActivity.class, image, _storyStr);
    		    }
    		    });
    		}
		}).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so
     * handleMessage runs there. Codes: 0 LocalUser, 1 Friends, 2 SendMessage, 3 StoryPost, 7
     * _SendLinkMessage; any other code is ignored.
     */
    public Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    			case 0:
    				UnityPlayerActivity.this.LocalUser();
    			break;
    			
    			case 1:
    				UnityPlayerActivity.this.Friends();
    			break;    		
    			
    			case 2:
    			{
    				UnityPlayerActivity.this.SendMessage();
    			}
    			break;
    			case 3: UnityPlayerActivity.this.StoryPost(); break;
    			case 7: UnityPlayerActivity.this._SendLinkMessage(); break;
    		}
    	}
	};


	
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 쿠키매니저
    //C# Request Load
   	public void GetUnityCookieRecommentInfo() {
        // Replies at once with "-1"; nothing is loaded.
        UnityPlayer.UnitySendMessage("Global", "RecvCookieRecommentInfo", "-1");
   	}  
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
