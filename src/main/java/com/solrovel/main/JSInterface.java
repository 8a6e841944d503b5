package com.solrovel.main;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.solrovel.presenter.BasePresenterFragment;

public class JSInterface {
	final Handler handler = new Handler();
	private BasePresenterFragment context;

	public JSInterface(BasePresenterFragment context) {
		this.context = context;
	}

	/**
	 * 查看圈子详细
	 */
	@JavascriptInterface
	public void OpenDetail(final String circleOid) {
		if (context != null && context instanceof BasePresenterFragment) {
			// Bridge calls arrive off the UI thread. Each call starts its own thread, so calls can
			// reach WebFragment2 at the same time and in any order.
			new Thread() {
				@Override
				public void run() {
					// Requires the context to be a WebFragment2; any other fragment type throws
					// inside the new thread.
					WebFragment2 sitesWapPageActivity = (WebFragment2) context;
					sitesWapPageActivity.OpenDetail(circleOid);
				}

			}.start();
		}
	}

	/**
	 * 查看用户名片
	 */
	@JavascriptInterface
	public void OpenModel(final String userOid) {
		if (context != null && context instanceof BasePresenterFragment) {
			new Thread() {
				@Override
				public void run() {
					WebFragment2 sitesWapPageActivity = (WebFragment2) context;
					sitesWapPageActivity.OpenModel(userOid);
				}

			}.start();
		}
	}

}
