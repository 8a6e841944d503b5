/*
 * WebView that switches on JavaScript as it is built from a layout, so loaded pages can run
 * scripts.
 */
package com.solrovel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 项目通用WebView，默认开启JavaScript（页面通过ZgyWeb桥调用客户端）
 */
public class ExtendWebView extends WebView {

	public ExtendWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
