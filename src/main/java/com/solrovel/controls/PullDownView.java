/*
 * A vertical container with a hidden "refreshing" label above a list and a "more" label in the
 * list footer; it turns gestures into refresh and load-more callbacks. dispatchTouchEvent sees
 * each touch before the list does and starts a refresh when a downward drag passes the threshold
 * while the list is at its top. A footer click, or an idle scroll near the end when auto-fetch is
 * on, starts a load. mRefreshing and mLoading allow one request at a time, and the host must call
 * a notify method when data arrives to clear them.
 */
package com.solrovel.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表容器。
 * 列表在顶部时下拉刷新；点击列表底部的"更多"或（开启自动获取时）滚动到底部时加载更多
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private final ScrollOverListView mListView;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	/**
	 * Drag distance in pixels that starts a refresh: 60dp, for example 120px at density 2.
	 */
	private final float mPullDistance;
	private OnPullDownListener mListener;
	private boolean mEnablePullDown = true;
	private boolean mEnableLoadMore = true;
	private boolean mAutoFetchMore;
	private int mAutoFetchIndex;
	private boolean mHasMore;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Must be set before createTipView runs, because the labels' padding is derived from it.
		mPullDistance = 60 * getResources().getDisplayMetrics().density;

		mHeaderView = createTipView(context, "正在刷新...");
		mHeaderView.setVisibility(GONE);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mListView = new ScrollOverListView(context);
		// 尾部"更多"不作为列表项，点击由自身处理
		FrameLayout footer = new FrameLayout(context);
		mFooterView = createTipView(context, "更多");
		mFooterView.setVisibility(GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footer.addView(mFooterView);
		mListView.addFooterView(footer, null, false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mAutoFetchMore && scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= view.getCount() - 1 - mAutoFetchIndex) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private TextView createTipView(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		// One fifth of the pull distance, for example 24px at density 2.
		int padding = (int) (mPullDistance / 5);
		view.setPadding(0, padding, 0, padding);
		return view;
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * @param enable 滚动到底部时是否自动获取下一页
	 * @param index 距底部几项时开始获取
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	public void enablePullDown(boolean enable) {
		mEnablePullDown = enable;
	}

	public void enableLoadMore(boolean enable) {
		mEnableLoadMore = enable;
		updateFooter();
	}

	/** 数据加载完成（首次加载或刷新），结束刷新状态 */
	public void notifyDidDataLoad(boolean isNoMore) {
		mRefreshing = false;
		mLoading = false;
		mHeaderView.setVisibility(GONE);
		mFooterView.setText("更多");
		// When isNoMore is true the footer stays hidden until a later call reports more data.
		mHasMore = !isNoMore;
		updateFooter();
	}

	public void notifyDidRefresh(boolean isNoMore) {
		notifyDidDataLoad(isNoMore);
	}

	public void notifyDidLoadMore(boolean isNoMore) {
		notifyDidDataLoad(isNoMore);
	}

	private void updateFooter() {
		mFooterView.setVisibility(mEnableLoadMore && mHasMore ? VISIBLE : GONE);
	}

	private void loadMore() {
		// Needs a listener and both enable and more-data flags set; a pending refresh or load
		// blocks a second request.
		if (!mEnableLoadMore || !mHasMore || mLoading || mRefreshing || mListener == null) return;
		mLoading = true;
		mFooterView.setText("正在加载...");
		mListener.onLoadMore();
	}

	private void refresh() {
		if (!mEnablePullDown || mRefreshing || mLoading || mListener == null) return;
		mRefreshing = true;
		mHeaderView.setVisibility(VISIBLE);
		mListener.onRefresh();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& ev.getY() - mDownY > mPullDistance && !mListView.canScrollVertically(-1)) {
			refresh();
		}
		return super.dispatchTouchEvent(ev);
	}
}
