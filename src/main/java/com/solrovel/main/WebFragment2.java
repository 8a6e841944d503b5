/*
 * Shows a unit's web page under a title bar whose button pops the back stack. The page drives the
 * app through the ZgyWeb interface: OpenDetail reloads this view for another unit, and OpenModel
 * pushes a government MainFragment for one of the unit's columns. Title, guid path and url are
 * read from the arguments in initBundle. Both bridge methods move to the UI thread before touching
 * the WebView or fragments.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.presenter.BasePresenterFragment;

/**
 * 单位网页：标题栏（返回键退出本页）和加载参数 url 的网页，网页通过 JSInterface（ZgyWeb）打开栏目或详细页。
 * 参数同 MainFragment.getBundle("1", …) 加上 "url"。
 */
public class WebFragment2 extends BasePresenterFragment {
	private String mTitle = null;
	private String mGuidPath = null;
	private String mUrl = null;
	private WebView mWebView = null;

	@Override
	protected void initBundle() {
		Bundle bundle = getArguments();
		mTitle = bundle.getString(MainFragment.EXTRA_TITLE);
		mGuidPath = bundle.getString(MainFragment.EXTRA_GOVERNMENT_GUID_PATH);
		mUrl = bundle.getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_fragment, container, false);
		((TextView) view.findViewById(R.id.tv_actionbar_government_title)).setText(mTitle);
		view.findViewById(R.id.iv_actionbar_government_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.getFragmentManager().popBackStack();
			}
		});
		// 盖在标签页上，未处理的触摸不传到下面
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mWebView = (WebView) view.findViewById(R.id.wv_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JSInterface(this), "ZgyWeb");
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(mUrl);
		return view;
	}

	/**
	 * 在本页打开另一单位的页面（JSInterface 在子线程调用）
	 */
	public void OpenDetail(final String oid) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Keeps the URL up to and including its last '=' and appends oid; e.g. "page?id=A"
				// with oid "B" loads "page?id=B". mUrl is not changed, so later calls build from
				// the original.
				mWebView.loadUrl(mUrl.substring(0, mUrl.lastIndexOf('=') + 1) + oid);
			}
		});
	}

	/**
	 * 打开单位的新闻栏目（MainFragment 政务类），返回键回到本页
	 */
	public void OpenModel(final String modelOid) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainFragment mainFragment = new MainFragment();
				mainFragment.setArguments(MainFragment.getBundle("1", mTitle, modelOid, mGuidPath, MainFragment.FROM_PAGE_OTHERS));
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.fl_fragment_container, mainFragment);
				// addToBackStack lets back, or the column page's own back, return to this unit
				// page.
				ft.addToBackStack(null);
				ft.commit();
			}
		});
	}
}
