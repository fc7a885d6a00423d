/*
 * Shows a padded, scrollable text page that fills the host activity. The text is the string
 * resource named by the URI's text parameter, as KakaoLoginService registers for its two terms
 * URIs.
 */
package com.ixrorio.hsp.supports.view;

import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * A terms page: the string resource that the URI's "text" parameter names.
 */
public class TermsView extends ContentViewContainer {
	public TermsView(HSPUiUri uri) {
		super(uri);
		TextView text = new TextView(ResourceUtil.getActivity());
		text.setPadding(24, 24, 24, 24);
		text.setMovementMethod(new ScrollingMovementMethod());
		text.setText(ResourceUtil.getString(uri.getParameter("text")));
		setView(text);
	}
}
