/*
 * Stand-in for the PullToRefresh web view: a PullToRefreshBase around the app's ExtendWebView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.solrovel.view.ExtendWebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {
	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		// Builds the app's ExtendWebView without the layout's attributes, where the library builds
		// its own plain WebView.
		return new ExtendWebView(context, null);
	}
}
