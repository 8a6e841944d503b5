package com.solrovel.main;

import com.obribex.WelcomeActivity;
import com.solrovel.ServerTest;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

/** The news flow starts at the welcome screen, which caches the news columns and government units. */
public abstract class NewsFlowTest extends ServerTest {

	protected void welcome() throws InterruptedException {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		idleUntil(() -> BizNews.getNewsModel(app, false, 1).size() == 4 && !BizZW.GetZWModel(app, "30000000-0000-0000-0000-000000000001").isEmpty());
	}

	/** News rows of a column's list (header views left out). */
	protected static int rows(PullToRefreshListView list) {
		return list.getRefreshableView().getCount() - list.getRefreshableView().getHeaderViewsCount();
	}
}
