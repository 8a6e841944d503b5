/*
 * Shows the user's favorite news from BizNews.GetFavoriteNews in a list. Tapping a row turns its
 * TopPicNews into a NewsEntity and opens NewsNormalActivity with type "2". The action bar icon
 * asks for confirmation, then clears the favorites and reloads the list from BizNews, so the
 * screen shows what the store now returns. The gesture callbacks all return false or do nothing.
 */
package com.solrovel;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizNews;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.DialogTool;
import com.solrovel.main.NewsNormalActivity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.DateFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @类型名称 ShowFavoriteActivity.java
 * @包 com.solrovel
 * @功能 用户收藏新闻
 */
public class ShowFavoriteActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	private ListView listView;
	private MyAdapterFa adapter;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.showfavoritelayout);
		initActionbar();
		// The inflater is kept for the adapter, which creates row views from it.
		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.listView1);
		listView.setDivider(null);
		// A fully transparent cache hint lets rows draw over the window background while scrolling
		// instead of over a solid color.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		adapter = new MyAdapterFa();
		listView.setAdapter(adapter);
		// 获取收藏信息
		adapter.setDatas(BizNews.GetFavoriteNews(this));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// No header views are added to this list, so the click position indexes the
				// adapter data directly.
				TopPicNews objEntity = adapter.getItem(arg2);

				BasePresenterActivity.startActivity(ShowFavoriteActivity.this,
						NewsNormalActivity.class,
						NewsNormalActivity.getBundle("2", convert(objEntity)));

			}
		});

	}

	/**
	 * Copies only the seven fields the news screen is given; the image path and description go
	 * into NewsImages and NewsTopContent, and every other field keeps its default.
	 */
	private NewsEntity convert(TopPicNews obj) {
		NewsEntity entity = new NewsEntity();
		entity.NewsId = obj.NewsId;
		entity.NewsTitle = obj.NewsTitle;
		entity.NewsImages = obj.NewsImgPath;
		entity.NewsTopContent = obj.NewsDesc;
		entity.NewsPubTime = obj.NewsPubTime;
		entity.IsCanSay = obj.IsCanSay;
		entity.NewsModelType = obj.NewsModelType;
		return entity;
	}

	private void initActionbar() {
		// Flips the four display flags relative to their current state, the same way
		// ResetPwdActivity does.
		android.app.ActionBar actionbar = getActionBar();
		// 切换图标、标题与自定义视图的显示
		actionbar.setDisplayOptions(actionbar.getDisplayOptions()
				^ (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM),
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		// Set before the lookups below, which find the title, back and menu views in this layout.
		actionbar.setCustomView(R.layout.actionbar_news_normal);
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(getTitle());
		ImageView back = (ImageView) findViewById(R.id.iv_actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowFavoriteActivity.this.finish();
			}
		});
		ImageView menuView = (ImageView) findViewById(R.id.iv_actionbar_personal);
		menuView.setImageResource(R.drawable.blicon);
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog dialog = DialogTool
						.CreateAlterDialog(
								ShowFavoriteActivity.this,
								"确认要清除所有收藏么?",
								"信息提示",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// Clearing comes before the reload, so the list is
										// refilled from the emptied store rather than emptied in
										// place.
										BizNews.ClearFavoriteNews(ShowFavoriteActivity.this);
										dialog.dismiss();
										Toast.makeText(
												ShowFavoriteActivity.this,
												"清空成功", Toast.LENGTH_LONG)
												.show();
										adapter.setDatas(BizNews
												.GetFavoriteNews(ShowFavoriteActivity.this));

									}
								}, new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}, "全部清空", "取消");
				dialog.show();
			}
		});

	}

	/**
	 * Each gesture callback below returns false or is empty, so this activity consumes no gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Row adapter over CommonAdapter's mDatas; rows are recycled through convertView and each is
	 * filled from one TopPicNews.
	 */
	private class MyAdapterFa extends CommonAdapter<TopPicNews> {
		private ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * Built once per adapter and reused for every row's image load.
		 */
		private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.newsdefaulticon)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.newsdefaulticon)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.newsdefaulticon)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				.considerExifParams(true)
				// 这个东西判断是否进行JPEG图片旋转
				.build();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in; with parent and false
			// it gets the list's layout params without being attached.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_list_normal_item,
						parent, false);
			}
			ImageView normalThumbnailView = CommonViewHolder.getView(
					convertView, R.id.iv_news_list_thumbnail);
			TextView normaltitleView = CommonViewHolder.getView(convertView,
					R.id.tv_news_list_title);
			TextView normalPublishTimeView = CommonViewHolder.getView(
					convertView, R.id.tv_news_list_publish_time);

			TopPicNews normalObj = mDatas.get(position);
			mImageLoader.displayImage(normalObj.NewsImgPath,
					normalThumbnailView, mImageOptions);
			// Title and description share one line: title "A" with description "B" reads 【新闻】<A>B.
			normaltitleView.setText("【新闻】<" + normalObj.NewsTitle + ">"
					+ normalObj.NewsDesc);
			normalPublishTimeView.setText(DateFormatUtils.getFormatString(
					ShowFavoriteActivity.this, normalObj.NewsPubTime));

			return convertView;
		}

	}
}
