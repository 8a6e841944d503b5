/*
 * Lets the user choose and order government units. Shown units of every top-level unit fill the
 * upper grid and hidden ones fill the lower grid, and a tap moves a unit to the end of the other
 * grid. The result starts as RESULT_CANCELED. On back, if the shown list changed, each unit's
 * visibility and sort index are saved and the result becomes RESULT_OK.
 */
package com.solrovel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.NewsChannelAdapter;
import com.solrovel.adapter.NewsOtherAdapter;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.presenter.BasePresenterActivity;

import java.util.ArrayList;

/**
 * 政务单位设置：上面是显示的单位，下面是其余的单位，点击在两者间移动（加到末尾）。
 * 返回时保存显示状态和顺序，有改动时结果为 RESULT_OK。
 */
public class ZWChannelActivity extends BasePresenterActivity implements AdapterView.OnItemClickListener {
	private NewsChannelAdapter userAdapter;
	private NewsOtherAdapter otherAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_channel);
		((TextView) findViewById(R.id.my_category_text)).setText("我的单位");

		// 各顶级单位下的单位，按保存的顺序
		boolean isLogin = mBizGlobal.getIsLogin();
		ArrayList<NewsModel> userList = new ArrayList<NewsModel>();
		ArrayList<NewsModel> otherList = new ArrayList<NewsModel>();
		for (ZWModelEntity parent : BizZW.GetZWModel(this, "00000000-0000-0000-0000-000000000000")) {
			// The 1 and 0 arguments fill the shown and hidden lists, so each parent adds to both.
			userList.addAll(BizZW.getNewsModel(this, parent.ModelGuid, isLogin, 1));
			otherList.addAll(BizZW.getNewsModel(this, parent.ModelGuid, isLogin, 0));
		}
		userAdapter = new NewsChannelAdapter(this, userList);
		otherAdapter = new NewsOtherAdapter(this, otherList);
		GridView userGridView = (GridView) findViewById(R.id.userGridView);
		GridView otherGridView = (GridView) findViewById(R.id.otherGridView);
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
		userGridView.setOnItemClickListener(this);
		otherGridView.setOnItemClickListener(this);

		setResult(RESULT_CANCELED);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mPersonalView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked grid's id decides the direction. The item is added to the other adapter
		// before it is removed here, so it is still readable.
		NewsChannelAdapter from = parent.getId() == R.id.userGridView ? userAdapter : otherAdapter;
		NewsChannelAdapter to = from == userAdapter ? otherAdapter : userAdapter;
		to.addItem(from.getItem(position));
		from.setRemove(position);
		from.remove();
	}

	@Override
	protected boolean handleBackPressed() {
		if (userAdapter.isListChanged()) {
			int i = 0;
			// One counter runs across both lists: shown units get 0..n-1 and hidden ones continue
			// from n. E.g. two shown and one hidden get 0, 1 and 2.
			for (NewsModel chan : userAdapter.getChannnelLst()) {
				BizZW.SaveZWIsShow(this, chan.ModelOid, true);
				BizZW.SaveZWSort(this, chan.ModelOid, i++);
			}
			for (NewsModel chan : otherAdapter.getChannnelLst()) {
				BizZW.SaveZWIsShow(this, chan.ModelOid, false);
				BizZW.SaveZWSort(this, chan.ModelOid, i++);
			}
			setResult(RESULT_OK);
		}
		return false;
	}
}
