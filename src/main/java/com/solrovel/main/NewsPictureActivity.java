/*
 * Shows a news item's pictures in a ViewPager, with a title, a "current/total" index, a
 * description for the current picture, and support and oppose counts. On create, the layout is
 * inflated and initView wires the click listeners and the adapter, then requests the picture list.
 * After that, requestPaise("1") fetches the current counts without voting. The picture response is
 * decrypted and parsed into TopPicNews items for the adapter, and each page change refreshes the
 * header text. Both requests build their commands from mNewsOid and mCategory, which are set only
 * by initBundle.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.CommonPagerAdapter;
import com.solrovel.biz.BizNews;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片新闻
 */
public class NewsPictureActivity extends BasePresenterActivity {

	/**
	 * The category key is public but the item key is private, so callers pass the item id only
	 * through getBundle.
	 */
	public static final String EXTRA_CATEGORY = "category";
	private static final String EXTRA_NEWS_OID = "newsOid";

	private String mCategory = null;
	private String mNewsOid = null;
	private TextView mPraiseView = null;
	private TextView mCriticismView = null;
	private ViewPager mPageView = null;
	private TextView mTitleView = null;
	private TextView mIndexView = null;
	private TextView mContentView = null;
	private PictureAdapter mAdapter = null;

	/**
	 * Builds the extras that initBundle reads back, so the key constants must stay shared between
	 * the two.
	 */
	public static Bundle getBundle(String category, String newsOid) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_NEWS_OID, newsOid);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_picture_activity);
		initView();
		// Type "1" only fetches the counts. It runs after initView because its callback writes to
		// mPraiseView and mCriticismView.
		requestPaise("1");
	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected void initBundle() {
		// Without extras, both fields stay null and are passed into the request commands as they
		// are.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mNewsOid = bundle.getString(EXTRA_NEWS_OID);
		}

	}

	@Override
	protected void initView() {
		View backView = findViewById(R.id.iv_new_picture_back);
		mPraiseView = (TextView) findViewById(R.id.tv_new_picture_praise);
		mCriticismView = (TextView) findViewById(R.id.tv_new_picture_criticism);

		mPraiseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestPaise("2");
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity finishes only when handleBackPressed returns false.
				if (!handleBackPressed())
					finish();
			}
		});

		mCriticismView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestPaise("3");
			}
		});

		mPageView = (ViewPager) findViewById(R.id.vp_news_picture);
		mTitleView = (TextView) findViewById(R.id.tv_news_picture_title);
		mIndexView = (TextView) findViewById(R.id.tv_news_picture_index);
		mContentView = (TextView) findViewById(R.id.tv_news_picture_content);

		mAdapter = new PictureAdapter();
		mPageView.setAdapter(mAdapter);
		mPageView.addOnPageChangeListener(mPageChangeListener);

		requestData(REQUEST_TYPE_NORMAL);
	}

	@Override
	protected void requestData(int requestType) {
		mConnectHelper.requestData(
				BizNews.GetNewsImagesCmd(mNewsOid, mCategory, mActivity),
				new ResponseCallback() {

					@Override
					public void onSuccess(String body) {
						ResultEntity entity = mConnectHelper.getData(body,
								ResultEntity.class);
						// Only a non-empty ResultList is decrypted and parsed. An empty one leaves
						// the pager as it was, with no message shown.
						if (body != null
								&& !TextUtils.isEmpty(entity.ResultList)) {
							try {
								ArrayList<TopPicNews> datas = mConnectHelper
										.getData(
												SymmetricMethod
														.decryptString(entity.ResultList),
												new TypeToken<ArrayList<TopPicNews>>() {
												}.getType());
								// ViewPager does not call onPageSelected for the first page, so
								// the header text is filled here for page 0. On a decrypt or parse
								// failure the adapter keeps its previous data; that failure and an
								// empty list (no page 0) both end in the toast below.
								mAdapter.setDatas(datas);
								updateInfo(0);
							} catch (Exception e) {
								e.printStackTrace();
								SimpleToast.showToast(mActivity, getString(R.string.sevice_exception));
							}
						}
					}

					// A failed request is ignored, and the pager keeps whatever it already shows.
					@Override
					public void onFailure(ResponseFailure failure) {
					}
				});
	}

	private class PictureAdapter extends CommonPagerAdapter<TopPicNews> {

		private ImageLoader mImageLoader = ImageLoader.getInstance();
		/**
		 * newsdefaulticon is shown while loading, for an empty URL and on failure. Loaded images
		 * are cached in memory and on disk.
		 */
		private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.newsdefaulticon)
				.showImageForEmptyUri(R.drawable.newsdefaulticon)
				.showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager's existing child at this index is reused if there is one; otherwise a new
			// ImageView is inserted at that index. The returned view serves as the page key.
			ImageView imageView = (ImageView) container.getChildAt(position);
			if (imageView == null) {
				imageView = new ImageView(mActivity);
				container.addView(imageView, position);
			}
			TopPicNews obj = mDatas.get(position);
			mImageLoader
					.displayImage(obj.NewsImgPath, imageView, mImageOptions);
			return imageView;
		}
	}

	private void updateInfo(int position) {
		TopPicNews obj = mAdapter.getData(position);
		mTitleView.setText(obj.NewsTitle);
		// The index is shown one-based against the adapter count, so position 0 of 5 pages reads
		// "1/5".
		mIndexView.setText(position + 1 + "/" + mAdapter.getCount());
		mContentView.setText(obj.NewsDesc);
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			updateInfo(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private void requestPaise(final String praiseType) {
		mConnectHelper.requestData(
				BizNews.UpdateNewsSupport(mActivity, mNewsOid, praiseType,
						mCategory), new ResponseCallback() {

					@Override
					public void onSuccess(String body) {
						ResultEntity entity = mConnectHelper.getData(body,
								ResultEntity.class);
						// Both counts start at 0, so an empty ResultStr sets both views to 0.
						int countPraise = 0, countCriticism = 0;
						if (TextUtils.isEmpty(entity.ResultStr)) {

							// 1代表获取数据，2代表支持，3代表反对
							if (!"1".equals(praiseType)) {
								// The message is shown only for a vote ("2" or "3"). Category "1"
								// gets the update_later text, and any other category gets the
								// service exception text.
								if (TextUtils.equals(mCategory, "1")) {
									SimpleToast.showToast(mActivity,
											getString(R.string.update_later));
								} else {
									SimpleToast.showToast(mActivity,
											getString(R.string.sevice_exception));
								}
							}
						} else {

							// ResultStr holds "support,oppose", so "12,3" gives countPraise 12 and
							// countCriticism 3.
							String[] temp = entity.ResultStr.split(",");
							countPraise = Integer.parseInt(temp[0]);
							countCriticism = Integer.parseInt(temp[1]);

						}
						mPraiseView.setText(getString(R.string.news_praise,
								countPraise));
						// Both views use the same news_praise format string, each filled with its
						// own count.
						mCriticismView.setText(getString(R.string.news_praise,
								countCriticism));
					}

					@Override
					public void onFailure(ResponseFailure failure) {
					}
				});
	}
}
