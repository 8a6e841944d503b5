/*
 * Tests the article screen opened with category "2" and a NewsEntity built by news. It covers the
 * header fields, the praise and criticism counts, the paged web body, favourites that need
 * sign-in, font size and sharing. It also covers the calls the page makes back through the ZgyWeb
 * JavaScript interface: bridge invokes the interface method by name and returns the activity that
 * call started.
 */
package com.solrovel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrovel.ClientMapDh;
import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.VideoPlayerActivity;
import com.solrovel.biz.BizNews;
import com.solrovel.entity.NewsEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsNormalActivityTest extends ServerTest {

	private static NewsEntity news(String id, String title) {
		NewsEntity e = new NewsEntity();
		e.NewsId = id;
		e.NewsTitle = title;
		e.NewsTopContent = "三条新线路连接城东新区与老城区。";
		e.NewsFrom = "本站";
		e.NewsPubTime = "2024-05-06 08:30:00";
		return e;
	}

	private NewsNormalActivity open(NewsEntity e) {
		return open(NewsNormalActivity.class, new Intent().putExtras(NewsNormalActivity.getBundle("2", e)));
	}

	/**
	 * Matching is by name only, so every overload with that name is invoked with the same
	 * arguments. The Intent returned is null when the call starts nothing.
	 */
	private static Intent bridge(NewsNormalActivity a, WebView web, String method, Object... args) throws Exception {
		Object zgyWeb = shadowOf(web).getJavascriptInterface("ZgyWeb");
		for (Method m : zgyWeb.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(zgyWeb, args);
			}
		}
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void article() throws Exception {
		NewsNormalActivity a = open(news("20000000-0000-0000-0000-000000000101", "市区新增三条公交线路"));
		assertEquals("市区新增三条公交线路", text(a, R.id.tv_news_title));
		assertEquals("三条新线路连接城东新区与老城区。", text(a, R.id.tv_news_subtitle));
		assertEquals("本站", text(a, R.id.tv_news_from));
		assertTrue(text(a, R.id.tv_news_time).length() > 0);

		// 阅读、支持、反对
		TextView praise = (TextView) a.findViewById(R.id.tv_news_praise), criticism = (TextView) a.findViewById(R.id.tv_news_criticism);
		// The wait needs both the PraiseType=1 request and a displayed count of 0, so the click
		// below changes a count that has already loaded.
		idleUntil(() -> server.log.toString().contains("PraiseType=1") && "0".equals(praise.getText().toString()));
		praise.performClick();
		idleUntil(() -> "1".equals(praise.getText().toString()));
		criticism.performClick();
		idleUntil(() -> "1".equals(criticism.getText().toString()));
		// Criticising after praising leaves the praise count at 1; the two counters are kept
		// apart.
		assertEquals("1", praise.getText().toString());

		// 正文页，上拉加载下一页
		PullToRefreshWebView pull = (PullToRefreshWebView) a.findViewById(R.id.wv_news);
		WebView web = pull.getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		String html = fetch(url);
		// The body URL carries page index I=0, and a pull from the end loads I=1 of the same
		// article.
		assertTrue(url, url.contains("NewsView.aspx?I=0&P=") && html.contains("沿线新增站点十二个"));
		pull.pull(Mode.PULL_FROM_END);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("NewsView.aspx?I=1&P="));

		// 收藏要先登录
		a.findViewById(R.id.iv_news_collection).performClick();
		assertEquals("请先登录，才能收藏新闻", ShadowToast.getTextOfLatestToast());
		logIn("13800000001", "123456");
		// After logIn the same click saves the news, and it becomes the first entry
		// GetFavoriteNews returns.
		a.findViewById(R.id.iv_news_collection).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("市区新增三条公交线路", BizNews.GetFavoriteNews(app).get(0).NewsTitle);

		a.findViewById(R.id.iv_news_font_size).performClick();
		// Item 2 of the font-size dialog sets WebSettings.TextSize.LARGER on the body.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());

		a.findViewById(R.id.iv_news_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains("市区新增三条公交线路"));

		// 正文页里的 ZgyWeb 链接：地图、下一条新闻、专题、视频
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		Intent map = bridge(a, web, "clickOnAndroid", 30.27, 120.15);
		assertEquals(ClientMapDh.class.getName(), map.getComponent().getClassName());
		// The next-news id comes from the fetched HTML, so doLink with type "1" opens whatever
		// article the body links to.
		Matcher link = Pattern.compile("doLink\\('([^']+)','1'\\)").matcher(html);
		assertTrue(link.find());
		Intent next = bridge(a, web, "doLink", link.group(1), "1");
		assertEquals("城市公园改造工程完工", ((NewsEntity) next.getSerializableExtra(NewsNormalActivity.EXTRA_NEWS_ENTITY)).NewsTitle);
		// Type "2" opens the topic list even with an empty id.
		Intent special = bridge(a, web, "doLink", "", "2");
		assertEquals(SpecialListActivity.class.getName(), special.getComponent().getClassName());
		// WebView 在它自己的线程上调用 ZgyWeb；不在 Wi-Fi 下先弹出提示
		Thread js = new Thread(() -> {
			try {
				bridge(a, web, "PlayVideo", "http://127.0.0.1/v.mp4");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		js.start();
		js.join();
		// join waits for the bridge call, and idle then runs what that call posted to the main
		// thread. What appears is the confirmation dialog, not the player.
		idle();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(VideoPlayerActivity.class.getName(), started(a));
	}

	@Test
	public void praiseOfNewsTheServerHasNoCountForShowsAToast() throws Exception {
		// The server keeps no count for this id, so the praise click shows the service-error toast
		// and the count stays at 0.
		NewsNormalActivity a = open(news("20000000-0000-0000-0000-000000000999", "已下线的新闻"));
		idleUntil(() -> server.log.toString().contains("PraiseType=1"));
		a.findViewById(R.id.tv_news_praise).performClick();
		idleUntil(() -> a.getString(R.string.sevice_exception).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(a, R.id.tv_news_praise));
	}
}
