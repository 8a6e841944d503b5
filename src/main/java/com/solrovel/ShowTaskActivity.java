/*
 * Shows a task detail page in a full-screen WebView.
 */
package com.solrovel;

import android.os.Bundle;
import android.webkit.WebView;

import com.solrovel.base.BaseActivity;
import com.solrovel.helper.CmdHelper;

/**
 * 任务明细：任务列表传 DeptModelNewsOid（及 JD、WD），任务推送传 PushOid；网页显示服务器上的任务内容
 */
public class ShowTaskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		String oid = getIntent().getStringExtra("DeptModelNewsOid");
		// DeptModelNewsOid wins when present; otherwise PushOid is used. Both ids go through the
		// same getPushUrl.
		webView.loadUrl(CmdHelper.getPushUrl(this, oid != null ? oid : getIntent().getStringExtra("PushOid")));
	}
}
