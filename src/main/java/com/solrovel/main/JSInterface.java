/*
 * Exposes two methods to JavaScript in a WebView through @JavascriptInterface. Each one passes its
 * id to the matching method of the WebFragment2 held here, on a newly started thread rather than
 * the calling one.
 */
package com.solrovel.main;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.solrovel.presenter.BasePresenterFragment;

public class JSInterface {
	final Handler handler = new Handler();
	private BasePresenterFragment fragment;

	public JSInterface(BasePresenterFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 查看圈子详细
	 */
	@JavascriptInterface
	public void OpenDetail(final String oid) {
		if (fragment != null && fragment instanceof BasePresenterFragment) {
			new Thread() {
				@Override
				public void run() {
					// Requires the fragment to be a WebFragment2; any other fragment type throws
					// inside the new thread.
					WebFragment2 webFragment = (WebFragment2) fragment;
					webFragment.OpenDetail(oid);
				}

			}.start();
		}
	}

	/**
	 * 查看用户名片
	 */
	@JavascriptInterface
	public void OpenModel(final String modelOid) {
		// Takes the same path as OpenDetail and has the same need for a WebFragment2, passing the
		// model id to OpenModel.
		if (fragment != null && fragment instanceof BasePresenterFragment) {
			new Thread() {
				@Override
				public void run() {
					WebFragment2 webFragment = (WebFragment2) fragment;
					webFragment.OpenModel(modelOid);
				}

			}.start();
		}
	}

}
