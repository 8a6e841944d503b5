/*
 * Exercises the news list fragments against the stub server. page and list reach a column's
 * pull-to-refresh list, opened clicks every top-picture page the pager holds and collects the
 * titles they start, and tap clicks a row below the headers. One test covers top pictures, paging,
 * navigation by news type, refresh and topic lists; the other covers a department column without
 * news and its retry button.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.adapter.CommonNavigationAdapter;
import com.solrovel.entity.NewsEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

public class NewsFragmentTest extends ServerTest {

	private static View page(ViewPager pager, int i) {
		// getView is null until the fragment at position i has been created, so callers wait for
		// loading before reading rows.
		return ((Fragment) ((CommonNavigationAdapter) pager.getAdapter()).getItem(i)).getView();
	}

	private static PullToRefreshListView list(View page) {
		return (PullToRefreshListView) page.findViewById(R.id.prlv_main_fragment);
	}

	/** The titles of the news that the top pictures' pages now in the pager open. */
	private static String opened(android.app.Activity a, ViewPager top) {
		// A TreeSet sorts and deduplicates the titles, so the result does not depend on the order
		// of the pager's children.
		Set<String> titles = new TreeSet<String>();
		// Only pages the ViewPager holds as children are clicked. With the default offscreen limit
		// of one, that is the current page and its neighbours, so five pictures give at most three
		// titles.
		for (int i = 0; i < top.getChildCount(); i++) {
			top.getChildAt(i).performClick();
			titles.add(((NewsEntity) shadowOf(a).getNextStartedActivity().getSerializableExtra(NewsNormalActivity.EXTRA_NEWS_ENTITY)).NewsTitle);
		}
		return titles.toString();
	}

	/** Taps row i and returns the screen it opened. */
	private static Intent tap(android.app.Activity a, PullToRefreshListView list, int i) {
		// Positions passed to performItemClick count header rows, so the header count is added and
		// row 0 means the first news item.
		list.getRefreshableView().performItemClick(null, i + list.getRefreshableView().getHeaderViewsCount(), 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void columnNewsPagesAndOpensEachType() throws Exception {
		JsonArray pics = server.store.list("topPicNews");
		// Three copies of the first top picture, titled 头图3 to 头图5, are appended to the stored
		// list, giving the top pager more pages than it keeps at once.
		for (int i = 3; i <= 5; i++) {
			JsonObject p = pics.get(0).getAsJsonObject().deepCopy();
			p.addProperty("NewsTitle", "头图" + i);
			pics.add(p);
		}
		startAtWelcome();
		MainActivity a = main(0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_main_frame);
		View news = page(pager, 0), local = page(pager, 1);
		PullToRefreshListView list = list(news);
		// The two columns load independently, so the wait covers both row counts and the visible
		// top-picture container.
		idleUntil(() -> rows(list) == 2 && rows(list(local)) == 2 && news.findViewById(R.id.rl_news_list_top_container).getVisibility() == View.VISIBLE);
		assertEquals("市区新增三条公交线路", text(news, R.id.tv_news_list_top_title));
		// 五张头图翻到第四张再翻回第二张：留下的三页各有自己的图，点开各是自己的新闻
		ViewPager top = (ViewPager) news.findViewById(R.id.vp_news_list_top);
		// After swiping 1, 2, 3, 2, 1 the pager rests on index 1 and holds pages 0, 1 and 2. Those
		// are the first picture, the second picture and 头图3, and the pages recycled on the way
		// back must keep their own data.
		for (int p : new int[] { 1, 2, 3, 2, 1 }) {
			top.setCurrentItem(p);
			idle();
		}
		assertEquals("城市公园改造工程完工", text(news, R.id.tv_news_list_top_title));
		assertEquals("[城市公园改造工程完工, 头图3, 市区新增三条公交线路]", opened(a, top));

		// The first pull from the end takes the list from two rows to four. The second only shows
		// the no-more toast and leaves four rows.
		list.pull(Mode.PULL_FROM_END);
		idleUntil(() -> rows(list) == 4);
		list.pull(Mode.PULL_FROM_END);
		idleUntil(() -> "没有更多新闻了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, rows(list));
		list(local).pull(Mode.PULL_FROM_END);
		idleUntil(() -> rows(list(local)) == 4);

		// 普通、视频 → 正文；图集 → 图片新闻；专题 → 专题列表；访谈 → 在线访谈；投票 → 调查
		Intent i = tap(a, list, 0);
		assertEquals(NewsNormalActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("市区新增三条公交线路", ((NewsEntity) i.getSerializableExtra(NewsNormalActivity.EXTRA_NEWS_ENTITY)).NewsTitle);
		assertEquals("2", i.getStringExtra(NewsNormalActivity.EXTRA_CATEGORY));
		assertEquals(NewsNormalActivity.class.getName(), tap(a, list, 1).getComponent().getClassName());
		assertEquals(NewsPictureActivity.class.getName(), tap(a, list, 2).getComponent().getClassName());
		Intent special = tap(a, list, 3);
		assertEquals(SpecialListActivity.class.getName(), special.getComponent().getClassName());
		assertEquals(NewsOnlineActivity.class.getName(), tap(a, list(local), 2).getComponent().getClassName());
		assertEquals(SurveyActivity.class.getName(), tap(a, list(local), 3).getComponent().getClassName());

		// 刷新时第一张头图已换：各页点开的是新的数据
		pics.get(0).getAsJsonObject().addProperty("NewsTitle", "新的头图");
		list.pull(Mode.PULL_FROM_START);
		idleUntil(() -> rows(list) == 2);
		((ViewPager) news.findViewById(R.id.vp_news_list_top)).getChildAt(0).performClick();
		assertEquals(NewsNormalActivity.class.getName(), started(a));
		assertEquals("新的头图", text(news, R.id.tv_news_list_top_title));
		// After the refresh the top pager is back on page 0, so only pages 0 and 1 are held and
		// opened.
		assertEquals("[城市公园改造工程完工, 新的头图]", opened(a, top));

		// 专题：专题图片作头部，列出专题下的新闻
		SpecialListActivity s = open(SpecialListActivity.class, special);
		assertEquals("专题", text(s, R.id.tv_actionbar_title));
		PullToRefreshListView topic = (PullToRefreshListView) s.findViewById(R.id.prlv_main_fragment);
		idleUntil(() -> rows(topic) == 2);
		// The topic list has one header, its picture, and no top-picture pager, so tapping row 1
		// reaches the second news item.
		assertEquals(1, topic.getRefreshableView().getHeaderViewsCount());
		assertNull(s.findViewById(R.id.vp_news_list_top));
		assertEquals(NewsNormalActivity.class.getName(), tap(s, topic, 1).getComponent().getClassName());
	}

	@Test
	public void departmentColumnWithoutNewsShowsTheEmptyLayout() throws Exception {
		startAtWelcome();
		GovernmentActivity g = open(GovernmentActivity.class,
				new Intent().putExtras(GovernmentActivity.getBundle("政务公开", "30000000-0000-0000-0000-000000000001", "files/images/units/unit-teal.png")));
		// Three seconds pass so that the guide picture of the department screen is gone and its
		// columns are built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ViewPager pager = (ViewPager) g.findViewById(R.id.vp_main_frame);
		PullToRefreshListView first = list(page(pager, 0));
		idleUntil(() -> rows(first) == 2);

		pager.setCurrentItem(2);
		idle();
		View empty = page(pager, 2).findViewById(R.id.empty_main_fragment);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE && "暂无新闻".equals(text(empty, R.id.tv_common_empty_tip)));
		// Clearing the log first makes the wait succeed only on a new 30008 request for that
		// column's ModelOid and page 1.
		server.log.clear();
		empty.findViewById(R.id.btn_common_empty).performClick();
		idleUntil(() -> logged("cmd 30008 {ModelOid=30000000-0000-0000-0000-000000000013, PageIndex=1}") != null);
	}
}
