/*
 * Loads the "url" extra in an ExtendWebView with a plain WebViewClient and registers a
 * JavaScriptObject under its INTERFACE_NAME for the page to call. Back steps through the web
 * history first and is passed on only when there is none.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.solrovel.R;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.JavaScriptObject;
import com.solrovel.view.ExtendWebView;

/**
 * 推荐网页（欢迎页背景图链接），页面通过ZgyWeb桥调用客户端
 */
public class RecommendWebActivity extends BasePresenterActivity {
	public static final String EXTRA_URL = "url";
	private String mUrl = null;
	private ExtendWebView mWebView = null;

	public static Bundle getBundle(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_URL, url);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_web_activity);
		initView();
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mUrl = bundle.getString(EXTRA_URL);
		}
	}

	@Override
	protected void initView() {
		mWebView = (ExtendWebView) findViewById(R.id.wv_web_main);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new JavaScriptObject(mActivity, mWebView), JavaScriptObject.INTERFACE_NAME);
		// Depends on initBundle having already set mUrl.
		mWebView.loadUrl(mUrl);
	}

	@Override
	protected boolean handleBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
