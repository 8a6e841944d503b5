/*
 * Lists the push messages saved on the device and opens a tapped one in NewsNormalActivity. The
 * list is read once from BizPush.GetPushInfo when the screen is created, so messages saved later
 * appear only on the next visit. Rows reuse convertView and cache their child views through
 * CommonViewHolder.
 */
package com.solrovel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizPush;
import com.solrovel.entity.NewsEntity;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.DateFormatUtils;

/**
 * 我的消息：列出已收到的推送消息，点击打开正文（同推送通知）
 */
public class ShowPushViewListActivity extends BasePresenterActivity {
	private CommonAdapter<NewsEntity> mAdapter;

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// The personal view in the action bar is hidden on this screen.
		mPersonalView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showfavoritelayout);
		ListView listView = (ListView) findViewById(R.id.listView1);
		mAdapter = new CommonAdapter<NewsEntity>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when the list has none to recycle. Child lookups after
				// that are served from the row's cached tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.news_list_normal_item, parent, false);
				}
				NewsEntity m = mDatas.get(position);
				ImageLoader.getInstance().displayImage(m.NewsImgPath, (ImageView) CommonViewHolder.getView(convertView, R.id.iv_news_list_thumbnail));
				((TextView) CommonViewHolder.getView(convertView, R.id.tv_news_list_title)).setText(m.NewsTitle);
				((TextView) CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time))
						.setText(DateFormatUtils.getFormatString(mActivity, m.NewsPubTime));
				return convertView;
			}
		};
		listView.setAdapter(mAdapter);
		mAdapter.setDatas(BizPush.GetPushInfo(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsEntity m = mAdapter.getItem(position);
				// This sets the model type on the list item itself before opening, so the
				// adapter's entity keeps "2" afterwards.
				m.NewsModelType = "2";
				// IncludeVideo is passed in its string form; for example, a value of 1 becomes
				// "1".
				startActivity(mActivity, NewsNormalActivity.class,
						NewsNormalActivity.getBundle(String.valueOf(m.IncludeVideo), m, true));
			}
		});
	}
}
