/*
 * Creates its only child, a WebView that fills both width and height, as soon as the view is
 * built. getRefreshableView returns that same WebView instance each time.
 */
package com.obnovan.wzt.patient.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * A container holding one WebView, which callers get through getRefreshableView().
 */
public class PullToRefreshWebView extends LinearLayout {
	private WebView mWebView;

	/**
	 * The two-argument form is the constructor that layout inflation calls, and it is the only one
	 * defined.
	 */
	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mWebView = new WebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView getRefreshableView() {
		return mWebView;
	}
}
