/*
 * Hosts RebellionFragment as the whole content view. The empty initActionBar override means the
 * base action bar setup does not run.
 */
package com.solrovel.main;

import android.os.Bundle;

import com.solrovel.presenter.BasePresenterActivity;

/**
 * 举报和投诉页面：承载 RebellionFragment，其标题栏的返回键结束本页面。
 */
public class RebellionActivity extends BasePresenterActivity {

	@Override protected void initActionBar() {
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RebellionFragment()).commit();
	}
}
