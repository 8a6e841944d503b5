/*
 * Shows a placeholder page with a news-styled action bar and a pull-to-refresh list whose empty
 * view carries an "update later" message. onCreateView binds the views, sets up the action bar,
 * and immediately shows the error state, so no data is ever loaded here.
 */
package com.solrovel.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.account.PersonalActivity;
import com.solrovel.presenter.BasePresenterFragment;
import com.solrovel.view.CommonEmptyLayout;
import com.solrovel.view.LoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MoreFragment extends BasePresenterFragment {
	private PullToRefreshListView mListView = null;
	private CommonEmptyLayout mEmptyLayout = null;
	private LoadingLayout mLoadingLayout = null;

	private TextView mTitleView = null;
	private ImageView mPersonalView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_main_fragment, container, false);

		mListView = (PullToRefreshListView) view.findViewById(R.id.prlv_main_fragment);
		mEmptyLayout = (CommonEmptyLayout) view.findViewById(R.id.empty_main_fragment);
		mLoadingLayout = (LoadingLayout) view.findViewById(R.id.loading_main_fragment);

		// With no adapter set, the list always falls back to this empty layout once it is visible.
		mListView.setEmptyView(mEmptyLayout);

		initActionbar(view);

		// No message is passed for the second line.
		showErrorLayout(R.drawable.ic_launcher, getString(R.string.update_later), null);

		return view;
	}

	private void initActionbar(View view) {
		// The filter button of the shared news action bar is hidden; only the title and the
		// personal button stay active.
		View filterView = (ImageView) view.findViewById(R.id.iv_actionbar_news_filter);
		mTitleView = (TextView) view.findViewById(R.id.tv_actionbar_news_title);
		mPersonalView = (ImageView) view.findViewById(R.id.iv_actionbar_news_personal);

		filterView.setVisibility(View.GONE);
		mTitleView.setText(getString(R.string.news));

		mPersonalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(mFragment, PersonalActivity.class, null);
			}
		});
	}

	/**
	 * Switches to the data layout first so that the list, and through it the empty view, becomes
	 * visible, then fills the empty view.
	 */
	public void showErrorLayout(int drawable, String msg1, String msg2) {
		showDataLayout();
		mEmptyLayout.bind(drawable, msg1, msg2);
	}

	public void showDataLayout() {
		mLoadingLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Ends any pull-refresh animation still running on the list.
		mListView.onRefreshComplete();
	}
}
