/*
 * Shows a welcome screen with two terms checkboxes and a login button, and starts the app login
 * only when both boxes are ticked. Portrait and landscape layouts are both built and wired in the
 * constructor. The checkbox state lives in two fields that both layouts share, and onRotate copies
 * it into whichever layout it installs. One lock object guards those flags and an in-progress
 * flag, so taps on the login button while a login is pending do nothing. The login callback closes
 * all views on success, or maps the failure code to closing the progress dialog, closing views or
 * showing an error alert. onResume and onPause lock and unlock the internal state around the time
 * the screen is shown.
 */
package com.ixrorio.hsp.auth.login.kakao.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.HSPUiTheme;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

public class KakaoWelcomeView extends ContentViewContainer {
	private static final String TAG = "KakaoWelcomeView";

	/**
	 * Empty array used only as a monitor; the click listeners and the login callback all
	 * synchronize on it before touching the three flags below.
	 */
	private final Object[] lock = new Object[0];
	/**
	 * These two flags are shared by both layouts, because each layout has its own CheckBox
	 * objects; onRotate pushes them back into the layout being shown.
	 */
	private boolean mIsGameTermsChecked = false;
	private boolean mIsPrivacyTermsChecked = false;
	/**
	 * True from the start of kakaoLogin until the login callback runs; while it is true, login
	 * button taps are ignored.
	 */
	private boolean mIsProcessing = false;
	
	private final View mPortView;
	private final View mLandView;
	
	public KakaoWelcomeView(HSPUiUri uri) {
		super(uri);
		
		Log.d(TAG, "KakaoWelcomeView");
		
		// Resets the welcome-login flag; only a successful login callback sets it back to true.
		HSPLoginService.setWelcomeLogin(false);
		
		mPortView = ResourceUtil.getLayout("hsp_auth_kakao_welcome_port");
		mLandView = ResourceUtil.getLayout("hsp_auth_kakao_welcome_land");
		// Both layouts get their listeners once, so a rotation only swaps views and never rewires
		// them.
		initView(mPortView);
		initView(mLandView);
		
		ResourceUtil.getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Must run after both layouts are inflated, since it styles the views of each one.
		applyUiTheme();
		
		// The flags are still false here, so the first layout shown always has both boxes
		// unchecked.
		onRotate(DeviceController.getOrientation());
	}
	
	@Override
	protected void onResume() {
		// Shows the progress dialog again if a login is still pending when the screen resumes.
		if (LoginService.getLoginService().isLoginProcessing()) {
			DialogManager.showProgressDialog(false);
		}
		
		// Locks only when not already locked; onPause releases it.
		if (!HSPInternalState.isLock()) {
			HSPInternalState.lock();
		}
	}
	
	@Override
	protected void onRotate(int orientation) {
		// Any value other than portrait, including an undefined orientation, selects the landscape
		// layout.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			((CheckBox) mPortView.findViewWithTag(
					"hsp.auth.kakao.welcome.gameterms.checkbox")
					).setChecked(mIsGameTermsChecked);
			((CheckBox) mPortView.findViewWithTag(
					"hsp.auth.kakao.welcome.privacyterms.checkbox")
					).setChecked(mIsPrivacyTermsChecked);
			setView(mPortView);
		} else {
			((CheckBox) mLandView.findViewWithTag(
					"hsp.auth.kakao.welcome.gameterms.checkbox")
					).setChecked(mIsGameTermsChecked);
			((CheckBox) mLandView.findViewWithTag(
					"hsp.auth.kakao.welcome.privacyterms.checkbox")
					).setChecked(mIsPrivacyTermsChecked);
			setView(mLandView);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult: " + requestCode);
		// Forwards every activity result to the Kakao login service without filtering on the
		// request code.
		KakaoLoginService.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView(View mainView) {
		View loginButtonView = mainView.findViewWithTag(
				"hsp.auth.kakao.welcome.login.button");
		loginButtonView.setOnClickListener(new View.OnClickListener() {
			
    		@Override
    		public void onClick(View v) {
    			Log.d(TAG, "Kakao Connect");
    			
    			// Flags are read under the lock so the check sees values written by the checkbox
    			// listeners and cleared by the login callback.
    			synchronized (lock) {
    				if (!mIsProcessing) {
						// Both boxes are required; for example, with only the game terms ticked
						// the alert is shown and no login starts.
						if (mIsGameTermsChecked && mIsPrivacyTermsChecked) {
    						kakaoLogin();
    					} else {
    						DialogManager.showAlertDialogWithOkButton(
    								ResourceUtil.getString("hsp.auth.kakao.welcome.terms.alert"), 
    								null);
    					}
    				}
    			}
    		}
    	});
		
		final CheckBox gameTermsCheckBox = 
				(CheckBox) mainView.findViewWithTag(
						"hsp.auth.kakao.welcome.gameterms.checkbox");
		gameTermsCheckBox.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    		    synchronized (lock) {
    		    	// By the time the click listener runs the CheckBox has already toggled, so
    		    	// isChecked gives the new state.
    		    	mIsGameTermsChecked = gameTermsCheckBox.isChecked(); 
    		    	Log.d(TAG, "onCheck: " + mIsGameTermsChecked);
    		    }
    		}
    	});
		
		final CheckBox privacyTermsCheckBox = 
				(CheckBox) mainView.findViewWithTag(
						"hsp.auth.kakao.welcome.privacyterms.checkbox");
		privacyTermsCheckBox.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			synchronized (lock) {
    				mIsPrivacyTermsChecked = privacyTermsCheckBox.isChecked(); 
    				Log.d(TAG, "onCheck: " + mIsPrivacyTermsChecked);
    			}
    		}
    	});
		
		// termsTextColor may be null; addLinkOnText then falls back to a colour resource.
		KakaoWelcomeViewTheme theme = new KakaoWelcomeViewTheme();
		String termsTextColor = theme.getTermsTextColor();
		
		ClickableSpan kakaoTermsLink = new ClickableSpan() {
			@Override
            public void onClick(View view) {
				HSPUiUri gotoUri = HSPUiFactory.getUiUri("supports.terms.ixrorio");
				gotoUri.setParameter("_gnbShow", "false");
				gotoUri.setParameter("_history", "false");
				gotoUri.setParameter("_closecurrentview", "true");
				HSPUiLauncher.getInstance().launch(gotoUri);
            }
       };
		// Makes the localized link phrase inside the game terms text tappable, opening the game
		// terms view.
		addLinkOnText(mainView.findViewWithTag(
				"hsp.auth.kakao.welcome.gameterms.text"), 
				kakaoTermsLink, 
				"hsp.auth.kakao.welcome.terms.agree",
				termsTextColor);
		
		ClickableSpan commonTermsLink = new ClickableSpan() {
			@Override
            public void onClick(View view) {
				HSPUiUri gotoUri = HSPUiFactory.getUiUri(
						"supports.terms.personal.collection");
				gotoUri.setParameter("_gnbShow", "false");
				gotoUri.setParameter("_history", "false");
				gotoUri.setParameter("_closecurrentview", "true");
				HSPUiLauncher.getInstance().launch(gotoUri);
            }
       };
		addLinkOnText(mainView.findViewWithTag(
				"hsp.auth.kakao.welcome.privacyterms.text"), 
				commonTermsLink, 
				"hsp.auth.kakao.welcome.terms.privacy",
				termsTextColor);
	}
	
	private void addLinkOnText(View view, ClickableSpan onClick, 
			String linkTextTag, String termsTextColor) {
		TextView termsTextView = (TextView) view;
		// A LinkMovementMethod is needed for the ClickableSpan to receive taps.
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		String contents = termsTextView.getText().toString();
		String linkString = ResourceUtil.getString(linkTextTag);
		// The cast requires the view's text to be a SpannableString; spans are set on that object
		// directly rather than through setText.
		SpannableString spannable = (SpannableString) termsTextView.getText();
		spannable.setSpan(onClick, 
				contents.indexOf(linkString), 
				contents.indexOf(linkString) + linkString.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// The colour span covers the whole text, from 0 to its length, including the link phrase.
		if (termsTextColor != null) {
			spannable.setSpan(
					new ForegroundColorSpan(
							Color.parseColor(termsTextColor)
					), 
					0, 
					contents.length(), 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);				
		} else {
			spannable.setSpan(
					new ForegroundColorSpan(
							ResourceUtil.getColor("hsp.auth.kakao.welcome.login.button.text")
					), 
					0, 
					contents.length(), 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
		}
	}
	
	private void kakaoLogin() {
		Log.d(TAG, "kakaoLogin");

		// Set before the login call so further taps are ignored until the callback clears it.
		mIsProcessing = true;
		DialogManager.showProgressDialog(false);
		
		LoginService.getLoginService().appLogin(ResourceUtil.getActivity(), new HSPResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result,
					byte[] recData) {
				// Same lock as the click listeners, so the flag reset cannot interleave with a
				// tap's check.
				synchronized (lock) {
					mIsProcessing = false;
					
					if (!result.isSuccess()) {
						// Failures with a non-null context get no handling here beyond clearing
						// the in-progress flag.
						if (context == null) {
							// For this code only the progress dialog is closed, and the screen
							// stays open so the user can try again.
							if (result.getCode() == 16389) {
								DialogManager.closeProgressDialog();
							} else if (result.getCode() == -2130706321
								|| result.getCode() == 1310831) {
								// These two codes close all views without showing any alert.
								closeAllView();
							} else {
								// Every other failure code shows an error alert built from the
								// result.
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					} else {
						// Marks the welcome login as done before closing the views.
						HSPLoginService.setWelcomeLogin(true);
						closeAllView();
					}
				}
			}
		});
	}
	
	private void applyUiTheme() {
		ImageView welcomeBgPort = (ImageView) 
				mPortView.findViewWithTag(
						"hsp.auth.kakao.welcome.background");
		ImageView welcomeBgLand = (ImageView) 
				mLandView.findViewWithTag(
						"hsp.auth.kakao.welcome.background");
		
		TextView gameTermsTextPort = (TextView)
				mPortView.findViewWithTag(
						"hsp.auth.kakao.welcome.gameterms.text");
		TextView gameTermsTextLand = (TextView)
				mLandView.findViewWithTag(
						"hsp.auth.kakao.welcome.gameterms.text");
		TextView privacyTermsTextPort = (TextView)
				mPortView.findViewWithTag(
						"hsp.auth.kakao.welcome.privacyterms.text");
		TextView privacyTermsTextLand = (TextView)
				mLandView.findViewWithTag(
						"hsp.auth.kakao.welcome.privacyterms.text");
		
		View loginButtonPort =
				mPortView.findViewWithTag(
						"hsp.auth.kakao.welcome.login.button");
		View loginButtonLand =
				mLandView.findViewWithTag(
						"hsp.auth.kakao.welcome.login.button");

		TextView loginButtonTextPort = (TextView)
				mPortView.findViewWithTag(
						"hsp.auth.kakao.welcome.login.button.text");
		TextView loginButtonTextLand = (TextView)
				mLandView.findViewWithTag(
						"hsp.auth.kakao.welcome.login.button.text");
		
		// Every theme item is optional; a null value leaves the layout's own styling in place.
		KakaoWelcomeViewTheme theme = new KakaoWelcomeViewTheme();
		
		{	// Background : Port
			String bgImagePort = theme.getBackgroundImagePort();
			if (bgImagePort != null) {
				// The image is replaced only when the named drawable resolves to a non-null
				// resource.
				Drawable d = ResourceUtil.getDrawable(bgImagePort);
				if (d != null) {
					welcomeBgPort.setImageDrawable(d);
				}
			}
			
			String bgImageScaleTypePort = theme.getBackgroundImageScaleTypePort();
			if (bgImageScaleTypePort != null) {
				// A scale type name that maps to null leaves the current scale type unchanged.
				ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypePort);
				if (scaleType != null) {
					welcomeBgPort.setScaleType(scaleType);
				}
			}
			
			String bgColorPort = theme.getBackgroundColorPort();
			if (bgColorPort != null) {
				// Theme colour strings must be parseable by Color.parseColor, such as "#RRGGBB",
				// or it throws IllegalArgumentException.
				welcomeBgPort.setBackgroundColor(Color.parseColor(bgColorPort));
			}
		}
		
		{	// Background : Land
			String bgImageLand = theme.getBackgroundImageLand();
			if (bgImageLand != null) {
				Drawable d = ResourceUtil.getDrawable(bgImageLand);
				if (d != null) {
					welcomeBgLand.setImageDrawable(d);
				}
			}
			
			String bgImageScaleTypeLand = theme.getBackgroundImageScaleTypeLand();
			if (bgImageScaleTypeLand != null) {
				ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypeLand);
				if (scaleType != null) {
					welcomeBgLand.setScaleType(scaleType);
				}
			}
			
			String bgColorLand = theme.getBackgroundColorLand();
			if (bgColorLand != null) {
				welcomeBgLand.setBackgroundColor(Color.parseColor(bgColorLand));
			}
		}
		
		{	// Disclaimer Terms Text
			// Sets the base text colour on all four terms views; addLinkOnText also applies this
			// colour as a span over the full text.
			String termsTextColor = theme.getTermsTextColor();
			if (termsTextColor != null) {
				int textColor = Color.parseColor(termsTextColor);
				
				gameTermsTextPort.setTextColor(textColor);
				gameTermsTextLand.setTextColor(textColor);
				privacyTermsTextPort.setTextColor(textColor);
				privacyTermsTextLand.setTextColor(textColor);
			}
		}
		
		{	// Login Button - Background
			String loginButtonBgImage = theme.getLoginButtonBackgroundImage();
			if (loginButtonBgImage != null) {
				Drawable buttonBg = ResourceUtil.getDrawable(loginButtonBgImage);
				if (buttonBg != null) {
					// Each orientation's button gets its own drawable instance.
					loginButtonPort.setBackgroundDrawable(buttonBg);
					loginButtonLand.setBackgroundDrawable(ResourceUtil.getDrawable(loginButtonBgImage));
					// Padding is zeroed after the background is set, which overrides any padding
					// the drawable applied to the button.
					loginButtonPort.setPadding(0, 0, 0, 0);
					loginButtonLand.setPadding(0, 0, 0, 0);
				}
			}
		}
		
		{	// Login Button - Text Color
			// Applied to both orientations so the button text matches whichever layout is shown.
			String loginButtonTextColor = theme.getLoginButtonTextColor();
			if (loginButtonTextColor != null) {
				int textColor = Color.parseColor(loginButtonTextColor);
				
				loginButtonTextPort.setTextColor(textColor);
				loginButtonTextLand.setTextColor(textColor);
			}
			
			String loginButtonTextShadowColor = theme.getLoginButtonTextShadowColor();
			if (loginButtonTextShadowColor != null) {
				int textShadowColor = Color.parseColor(loginButtonTextShadowColor);
				
				loginButtonTextPort.setShadowLayer(0, 0, 1, textShadowColor);
				loginButtonTextLand.setShadowLayer(0, 0, 1, textShadowColor);
			}
		}
	}

	/**
	 * Reads the welcome screen's optional styling strings from the UI theme by key; callers treat
	 * a null return as not configured.
	 */
	private class KakaoWelcomeViewTheme {
		/**
		 * Each KakaoWelcomeViewTheme creates its own HSPUiTheme; initView and applyUiTheme each
		 * build a new instance.
		 */
		private final HSPUiTheme theme = new HSPUiTheme();
		
		String getBackgroundImagePort() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_PORT");
		}
		
		String getBackgroundImageLand() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_LAND");
		}
		
		String getBackgroundImageScaleTypePort() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_PORT");
		}
		
		String getBackgroundImageScaleTypeLand() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_LAND");
		}
		
		String getBackgroundColorPort() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_COLOR_PORT");
		}
		
		String getBackgroundColorLand() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_COLOR_LAND");
		}

		String getTermsTextColor() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_TERMS_TEXT_COLOR");
		}
		
		String getLoginButtonBackgroundImage() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_BACKGROUND_IMAGE");
		}
		
		String getLoginButtonTextColor() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_TEXT_COLOR");
		}
		
		String getLoginButtonTextShadowColor() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_TEXT_SHADOW_COLOR");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock taken in onResume once the screen is paused.
		HSPInternalState.unlock();
	}
}
