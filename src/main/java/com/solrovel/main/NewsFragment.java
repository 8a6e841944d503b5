/*
 * Shows a paged, pull-to-refresh news list for one column (modelOid) or one special topic
 * (specialOid). Category "1" selects the BizZW request builders and anything else selects BizNews.
 * Arguments are read in initBundle, the adapter is made in afterAttach, views and the header are
 * built in onCreateView, and the first load starts in onActivityCreated. requestData drives every
 * load: it picks the page, builds the command, and replaces or appends adapter rows. In column
 * mode it also fetches top picture news into the header.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.TopPicNews;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.utils.DateFormatUtils;
import com.solrovel.view.CommonEmptyLayout;
import com.solrovel.view.LoadingLayout;
import com.solrovel.view.SimpleToast;
import com.solrovel.widget.NewsNormalHeaderWidget;
import com.solrovel.widget.NewsSpecialHeaderWidget;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 栏目新闻列表（category 1:政务 2:新闻），或专题新闻列表
 */
public class NewsFragment extends BasePresenterFragment {
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_MODEL_OID = "modelOid";
	public static final String EXTRA_SPECIAL_OID = "specialOid";
	public static final String EXTRA_SPECIAL_IMAGE_URL = "specialImageUrl";

	private String mCategory = null;
	private String mModelOid = null;
	private String mSpecialOid = null;
	private String mSpecialImageUrl = null;
	/**
	 * The last page that loaded with rows. Load-more asks for mCurrentPage + 1, and the field
	 * changes only on success, so a failed or empty load-more asks for the same page next time.
	 */
	private int mCurrentPage = 1;

	private PullToRefreshListView mListView = null;
	private CommonEmptyLayout mEmptyLayout = null;
	private LoadingLayout mLoadingLayout = null;
	private NewsNormalHeaderWidget mNormalHeader = null;
	private NewsAdapter mAdapter = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.newsdefaulticon)
			.showImageForEmptyUri(R.drawable.newsdefaulticon).showImageOnFail(R.drawable.newsdefaulticon).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).build();

	public static Bundle getBundle(String category, String modelOid) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_MODEL_OID, modelOid);
		return bundle;
	}

	/**
	 * Builds the arguments for topic mode; a non-null specialOid is what switches the fragment
	 * from a column list to a topic list.
	 */
	public static Bundle getBundle(String category, String specialOid, String specialImageUrl, String specialTitle) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CATEGORY, category);
		bundle.putString(EXTRA_SPECIAL_OID, specialOid);
		bundle.putString(EXTRA_SPECIAL_IMAGE_URL, specialImageUrl);
		return bundle;
	}

	@Override
	protected void initBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCategory = bundle.getString(EXTRA_CATEGORY);
			mModelOid = bundle.getString(EXTRA_MODEL_OID);
			mSpecialOid = bundle.getString(EXTRA_SPECIAL_OID);
			mSpecialImageUrl = bundle.getString(EXTRA_SPECIAL_IMAGE_URL);
		}
	}

	@Override
	protected void afterAttach() {
		mAdapter = new NewsAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_list_layout, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.prlv_main_fragment);
		mEmptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_main_fragment);
		mLoadingLayout = (LoadingLayout) view.findViewById(R.id.loading_main_fragment);

		// 头部：专题显示专题图片，栏目显示头条图片
		LinearLayout header = new LinearLayout(getActivity());
		// In topic mode the header shows a fixed image and mNormalHeader stays null. In column
		// mode it is kept so requestTopNews, which runs only when specialOid is null, can fill or
		// hide it.
		if (mSpecialOid != null) {
			NewsSpecialHeaderWidget specialHeader = new NewsSpecialHeaderWidget(getActivity());
			specialHeader.createView(header);
			specialHeader.bindView(mSpecialImageUrl);
		} else {
			mNormalHeader = new NewsNormalHeaderWidget(getActivity(), mCategory);
			mNormalHeader.createView(header);
		}
		// Positions passed to the item click listener count this header and any others, which the
		// click handler subtracts.
		mListView.getRefreshableView().addHeaderView(header);

		// BOTH enables pull-down refresh and pull-up load more; onRefresh tells them apart by the
		// current mode.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mEmptyLayout);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? REQUEST_TYPE_REFRESH : REQUEST_TYPE_MORE);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Subtracting the header count gives the adapter index; e.g. with a header count
				// of 2, position 3 maps to item 1. Taps for which getItem yields null are ignored.
				NewsEntity news = mAdapter.getItem(position - mListView.getRefreshableView().getHeaderViewsCount());
				if (news != null) {
					openNews(news);
				}
			}
		});
		mEmptyLayout.setBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData(REQUEST_TYPE_NORMAL);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load is a normal one: page 1, the loading layout is shown, and the rows are
		// replaced.
		requestData(REQUEST_TYPE_NORMAL);
	}

	/**
	 * 按新闻类型打开：2 专题，6 在线访谈，8 调查投票，IncludeVideo 2 图集，其余（视频在正文页里播放）为普通新闻
	 */
	private void openNews(NewsEntity news) {
		// The checks run in order, so NewsType "2", "6" or "8" wins over IncludeVideo. E.g.
		// NewsType "6" with IncludeVideo 2 still opens NewsOnlineActivity.
		if (TextUtils.equals("2", news.NewsType)) {
			startActivity(mFragment, SpecialListActivity.class, SpecialListActivity.getBundle(mCategory, news.NewsId, news.NewsImgPath, news.NewsTitle));
		} else if (TextUtils.equals("6", news.NewsType)) {
			startActivity(mFragment, NewsOnlineActivity.class,
					NewsOnlineActivity.getBundle(news.NewsId, CmdHelper.getNewsUrl(getActivity(), news.NewsId, mCategory), news.NewsImgPath, news.NewsTitle));
		} else if (TextUtils.equals("8", news.NewsType)) {
			startActivity(mFragment, SurveyActivity.class, SurveyActivity.getBundle(news));
		} else if (news.IncludeVideo == 2) {
			startActivity(mFragment, NewsPictureActivity.class, NewsPictureActivity.getBundle(mCategory, news.NewsId));
		} else {
			startActivity(mFragment, NewsNormalActivity.class, NewsNormalActivity.getBundle(mCategory, news));
		}
	}

	@Override
	protected void requestData(final int requestType) {
		// Only load-more moves forward, and refresh and normal loads restart at page 1. E.g. with
		// mCurrentPage 3, load-more asks for 4 and refresh asks for 1.
		final int page = requestType == REQUEST_TYPE_MORE ? mCurrentPage + 1 : 1;
		CmdEntity request;
		// TextUtils.equals also accepts a null category, which then counts as non-government.
		boolean isZW = TextUtils.equals("1", mCategory);
		if (mSpecialOid != null) {
			request = isZW ? BizZW.GetZWZTNewsCmd(mSpecialOid, String.valueOf(page), getActivity())
					: BizNews.GetZTNewsCmd(mSpecialOid, String.valueOf(page), getActivity());
		} else {
			request = isZW ? BizZW.GetNewsCmd("3", mModelOid, String.valueOf(page), getActivity())
					: BizNews.GetNewsCmd(mModelOid, String.valueOf(page), getActivity());
			// Top picture news is reloaded together with page 1 only, never on load-more.
			if (requestType != REQUEST_TYPE_MORE) {
				requestTopNews(isZW);
			}
		}
		// Only a normal load swaps the list for the loading layout; pull refreshes keep the list
		// visible.
		if (requestType == REQUEST_TYPE_NORMAL) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				if (!isAdded()) return;// 已离开本页（如返回键）
				ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
				// Runs before any early return, so every reply hides the loading layout and ends
				// the pull state.
				showDataLayout();
				// A missing or empty ResultList only rebinds the empty view to the no-result
				// message. The rows and mCurrentPage stay as they were.
				if (entity == null || TextUtils.isEmpty(entity.ResultList)) {
					mEmptyLayout.bind(R.drawable.ic_launcher, getString(R.string.connection_error_no_result), getString(R.string.retry));
					return;
				}
				ArrayList<NewsEntity> datas = mConnectHelper.getData(entity.ResultList, new TypeToken<ArrayList<NewsEntity>>(){}.getType());
				// An empty page on load-more is treated as the end, with a toast and no page
				// advance. An empty page on refresh or a normal load still covers the adapter and
				// clears the list.
				if (requestType == REQUEST_TYPE_MORE && datas.isEmpty()) {
					SimpleToast.showToast(getActivity(), getString(R.string.news_no_more));
					return;
				}
				mCurrentPage = page;
				// TYPE_ADD appends the page for load-more; TYPE_COVER replaces the rows for the
				// other request types.
				mAdapter.setDatas(datas, requestType == REQUEST_TYPE_MORE ? CommonAdapter.TYPE_ADD : CommonAdapter.TYPE_COVER);
				// After a successful load the empty view goes back to the plain no-news message,
				// replacing any earlier error text.
				mEmptyLayout.bind(R.drawable.ic_launcher, getString(R.string.news_empty), getString(R.string.retry));
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				if (!isAdded()) return;
				showDataLayout();
				// A failed normal load shows the failure with a retry button in the empty view. A
				// failed pull keeps the current rows and only shows a toast.
				if (requestType == REQUEST_TYPE_NORMAL) {
					mEmptyLayout.bind(R.drawable.ic_launcher, failure.getFailureDesc(), getString(R.string.retry));
				} else {
					SimpleToast.showToast(getActivity(), failure.getFailureDesc());
				}
			}
		});
	}

	/**
	 * Fetches the header's top picture news. Unlike the list reply, this ResultList is decrypted
	 * with SymmetricMethod before parsing. Any parse or decrypt exception leaves datas null, and
	 * that null is still passed to bindView.
	 */
	private void requestTopNews(boolean isZW) {
		CmdEntity request = isZW ? BizZW.GetPicNewsCmd(getActivity(), "3", mModelOid) : BizNews.GetPicNewsCmd(getActivity(), mModelOid);
		mConnectHelper.requestData(request, new ResponseCallback() {
			@Override
			public void onSuccess(String body) {
				ArrayList<TopPicNews> datas = null;
				try {
					ResultEntity entity = mConnectHelper.getData(body, ResultEntity.class);
					datas = mConnectHelper.getData(SymmetricMethod.decryptString(entity.ResultList), new TypeToken<ArrayList<TopPicNews>>(){}.getType());
				} catch (Exception e) {
				}
				mNormalHeader.bindView(datas);
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				mNormalHeader.hideView();
			}
		});
	}

	private void showDataLayout() {
		mLoadingLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mListView.onRefreshComplete();
	}

	private class NewsAdapter extends CommonAdapter<NewsEntity> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.news_list_normal_item, parent, false);
			}
			NewsEntity news = mDatas.get(position);
			TextView titleView = CommonViewHolder.getView(convertView, R.id.tv_news_list_title);
			TextView timeView = CommonViewHolder.getView(convertView, R.id.tv_news_list_publish_time);
			ImageView thumbnailView = CommonViewHolder.getView(convertView, R.id.iv_news_list_thumbnail);
			titleView.setText(news.NewsTitle);
			timeView.setText(DateFormatUtils.getFormatString(getActivity(), news.NewsPubTime));
			// The options show the default icon while loading, for an empty URI and on failure,
			// and cache images in memory and on disk.
			mImageLoader.displayImage(news.NewsImgPath, thumbnailView, mImageOptions);
			return convertView;
		}
	}
}
