/*
 * Builds a PullDownView news list for one column of NewsActivity, using the survey flag, type,
 * column id and screen width from the arguments. Each load runs in an AsyncTask. Page 1 also
 * fetches top picture news, which clears the list and rebuilds the pager header. Refresh sets
 * pageIndex to 1 and load-more increments it before initArrays runs. Taps go through OpenNews to
 * NewsViewActivity with the item as JSON.
 */
package com.solrovel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.NewsActivity;
import com.solrovel.NewsViewActivity;
import com.solrovel.R;
import com.solrovel.SyncImageLoader;
import com.solrovel.adapter.NewsAdapter;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.controls.PullDownView;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsActivity 的栏目页：顶部图片新闻和新闻列表（下拉刷新，上拉加载更多），点击打开 NewsViewActivity
 */
public class NewsFragment extends Fragment {
	private boolean isSurvey;
	private int newsActivityType;// 1 政务，2 新闻
	private String modelOid;
	/**
	 * The page the next initArrays requests; it is set before each call and read by the background
	 * task.
	 */
	private int pageIndex;
	/**
	 * Backing list handed to NewsAdapter. Loads change it only in onPostExecute, followed by
	 * notifyDataSetChanged.
	 */
	private List<NewsEntity> arrays = new ArrayList<NewsEntity>();
	private NewsAdapter adapter;
	private PullDownView pullDownView;
	private View headView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle data = getArguments();
		isSurvey = data.getBoolean("is_survey");
		newsActivityType = data.getInt("news_activity_type");
		modelOid = data.getString("news_model_oid");
		pullDownView = new PullDownView(getActivity(), null);
		pullDownView.enableAutoFetchMore(true, 1);
		headView = inflater.inflate(R.layout.zwhead_image, null);
		headView.setVisibility(View.GONE);
		// The picture header sits at index 0 and stays hidden until initTopPics finds pictures.
		pullDownView.addView(headView, 0);
		adapter = new NewsAdapter(getActivity(), arrays, newsActivityType, data.getInt("screen_width"));
		pullDownView.getListView().setAdapter(adapter);
		pullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as the index into arrays. Rows open with type "2"
				// and the item under "ListNews".
				OpenNews("2", arrays.get(position).NewsId, "ListNews", JsonHelper.toJSON(arrays.get(position)));
			}
		});
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				initArrays();
			}

			@Override
			public void onLoadMore() {
				pageIndex = pageIndex + 1;
				initArrays();
			}
		});
		pageIndex = 1;
		initArrays();
		return pullDownView;
	}

	/** 第一页时先查询置顶图片新闻，再查询当前页的新闻列表 */
	private void initArrays() {
		final Activity act = getActivity();
		new AsyncTask<Void, Void, RealResultEntity[]>() {
			@Override
			protected RealResultEntity[] doInBackground(Void... params) {
				// Slot 0 holds the picture-news result and is filled only for page 1, while slot 1
				// always holds the list. onPostExecute reads a non-null slot 0 as a first-page
				// load.
				RealResultEntity[] rrList = new RealResultEntity[2];
				boolean isGov = newsActivityType == NewsActivity.TYPE_GOVERNMENT;
				if (pageIndex == 1) {
					rrList[0] = CmdHelper.GetResult(isGov ? BizZW.GetPicNewsCmd(act, "3", modelOid) : BizNews.GetPicNewsCmd(act, modelOid), act);
				}
				String page = String.valueOf(pageIndex);
				rrList[1] = CmdHelper.GetResult(isGov ? BizZW.GetNewsCmd("3", modelOid, page, act) : BizNews.GetNewsCmd(modelOid, page, act), act);
				return rrList;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void onPostExecute(RealResultEntity[] rrList) {
				if (!isAdded()) return;// 页面已被移出
				// A null resultList counts as an empty page.
				List<NewsEntity> ls = rrList[1].resultList == null ? new ArrayList<NewsEntity>() : (List<NewsEntity>) rrList[1].resultList;
				// On page 1 the old rows are cleared before appending, so refresh replaces the
				// list; later pages only append.
				if (rrList[0] != null) {
					arrays.clear();
					initTopPics((List<TopPicNews>) rrList[0].resultList);
				}
				arrays.addAll(ls);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(ls.isEmpty());
			}
		}.execute();
	}

	/** 顶部图片新闻：左右滑动，标题随页面变化，点击打开图片新闻；没有时不显示 */
	private void initTopPics(final List<TopPicNews> pics) {
		if (pics == null || pics.isEmpty()) {
			headView.setVisibility(View.GONE);
			return;
		}
		headView.setVisibility(View.VISIBLE);
		final TextView txtTitle = (TextView) headView.findViewById(R.id.zwtextView1);
		txtTitle.setText(pics.get(0).NewsTitle);
		// Pictures load only when the system config IsShowPic is "1"; otherwise every page keeps
		// the default icon.
		boolean isShowPic = "1".equals(((BizGlobal) getActivity().getApplicationContext()).getSystemConfig().IsShowPic);
		SyncImageLoader<ImageView> syncImageLoader = new SyncImageLoader<ImageView>();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pics.size(); i++) {
			final TopPicNews pic = pics.get(i);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.newsdefaulticon);
			if (isShowPic) {
				syncImageLoader.loadImage(getActivity(), i, imageView, pic.NewsImgPath, new SyncImageLoader.OnImageLoadListener<ImageView>() {
					public void onImageLoad(Integer t, Drawable drawable, ImageView vh) {
						vh.setImageDrawable(drawable);
					}

					public void onError(Integer t, ImageView vh) {
					}
				});
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OpenNews("3", pic.NewsId, "TopicNews", JsonHelper.toJSON(pic));
				}
			});
			views.add(imageView);
		}
		ViewPager viewPager = (ViewPager) headView.findViewById(R.id.zwviewpager);
		// The adapter is NewsActivity's inner ViewPagerAdapter, so the host must be a NewsActivity
		// or the cast throws.
		viewPager.setAdapter(((NewsActivity) getActivity()).new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// pics and views share indices, so the selected position maps straight to its
				// TopPicNews title.
				txtTitle.setText(pics.get(position).NewsTitle);
			}
		});
	}

	/**
	 * newsType is "2" for list rows and "3" for top pictures; key names the extra that holds the
	 * item's JSON.
	 */
	private void OpenNews(String newsType, String newsOid, String key, String json) {
		Intent intent = new Intent(getActivity(), NewsViewActivity.class);
		intent.putExtra("NewsOid", newsOid);
		intent.putExtra("NewsType", newsType);
		intent.putExtra("NewsModelType", newsActivityType);
		intent.putExtra(key, json);
		intent.putExtra("IsSurvey", isSurvey);
		startActivity(intent);
	}
}
