/*
 * Drives the older screens end to end under Robolectric against the StubServer that ServerTest
 * starts for each test. Each test opens an activity and runs the main looper until the server
 * replies arrive. It then checks views, started intents, toasts, and the server's store or call
 * log. Several tests first fill the local cache through cacheColumns, so NewsActivity and
 * ZWMainActivity can build their tabs without going through the start screens. Test data is
 * changed in server.store before the screen that reads it opens. page and title read whichever
 * fragment list is visible at the moment, so call them again after every tab switch.
 */
package com.solrovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obribex.SplashActivity;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizZW;
import com.solrovel.controls.PullDownView;
import com.solrovel.entity.NewsModel;
import com.solrovel.helper.CmdHelper;
import com.solrovel.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Older flow: splash, ad pictures, the drawer main screen, old news (news and department mode), department tile and ad page, special topic. */
public class OldMainFlowTest extends ServerTest {
	/**
	 * Resolved against the working directory when the class loads, so the tests must run from the
	 * directory that holds stubs/. BizSystem.SaveADPics stores these two paths as the ad list,
	 * which makes SplashActivity go to ShowPicsActivity and gives ShowPicsActivity two images to
	 * swap between.
	 */
	static final List<String> AD = Arrays.asList(new File("stubs/server/files/images/ad/ad-1.png").getAbsolutePath(),
			new File("stubs/server/files/images/ad/ad-2.png").getAbsolutePath());
	/** 教育局: its columns 招生考试 (…121), 学校动态 (…122) and 教育督导 (…123, no news). */
	static final String EDU = "30000000-0000-0000-0000-000000000012";

	/** The columns and units as MainFrm caches them (20022, 30001). */
	@SuppressWarnings("unchecked")
	void cacheColumns() {
		// GetResult runs the column command synchronously on the test thread, so the cache is full
		// before any activity opens. The unchecked cast assumes resultList holds NewsModel
		// entries. cacheUnits is added because the department tests also read cached units.
		BizNews.SaveNewsModel((List<NewsModel>) CmdHelper.GetResult(BizNews.GetNewsModelCmd(app), app).resultList, app, "");
		cacheUnits();
	}

	/** The list of the NewsActivity page now shown. */
	static ListView page(NewsActivity a) {
		// Walks the support FragmentManager's fragments and picks the one whose user-visible hint
		// is set, which the pager gives to the current page. Its root view must be a PullDownView.
		// Returns null while no fragment is marked visible.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint()) return ((PullDownView) f.getView()).getListView();
		return null;
	}

	static String title(ListView l, int i) {
		// Asks the adapter for a new row view at position i with no convertView, so it also works
		// for rows Robolectric never laid out on screen.
		return text(l.getAdapter().getView(i, null, l), R.id.sItemTitle);
	}

	@Test
	public void splashRegistersThenOpensMainOrAds() throws Exception {
		SplashActivity s = open(SplashActivity.class, null);
		// Waiting for the update dialog means the version reply has been handled. The device
		// record and service checks below rely on that.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("com.solrovel.RootTimerService", shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The server keys devices by the app's IMEI, and the stored TokenId must equal the one the
		// app keeps. This shows that registration sent it.
		assertEquals(app.getTokenId(), server.store.devices.get(app.getMachineIMEI()).get("TokenId"));
		assertEquals("1.0", app.getAppVersionName());
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("掌门户版本升级(1.1)", shadowOf(update).getTitle().toString());
		// The negative button declines the 1.1 update offered in the title. The splash then moves
		// on to MainFrm and finishes itself.
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("com.solrovel.MainFrm", started(s));
		assertTrue(s.isFinishing());

		// 没有新版本时直接进入；有广告图片时先显示广告
		server.store.seed.getAsJsonObject("version").addProperty("versionCode", 1);
		// Once ads are stored and no update dialog appears, the splash goes to ShowPicsActivity
		// instead of MainFrm. No dialog shows, so the wait is on the splash finishing.
		BizSystem.SaveADPics(app, AD);
		SplashActivity s2 = open(SplashActivity.class, null);
		idleUntil(s2::isFinishing);
		assertEquals("com.solrovel.ShowPicsActivity", started(s2));

		// 服务器没有版本记录（成功但结果为空）时也直接进入
		server.store.seed.remove("version");
		// The ad list saved above is still stored, so this run with no version record also expects
		// ShowPicsActivity.
		SplashActivity s3 = open(SplashActivity.class, null);
		idleUntil(s3::isFinishing);
		assertEquals("com.solrovel.ShowPicsActivity", started(s3));
	}

	@Test
	public void splashWithoutNetworkOnlyWarns() {
		// Clearing the active network makes the splash see no connection. It must stop at a toast
		// without starting the service or any screen, and it must stay open.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity s = open(SplashActivity.class, null);
		assertEquals("网络无法连接，请检查", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(s.isFinishing());
	}

	@Test
	public void adPicturesThenMain() {
		BizSystem.SaveADPics(app, AD);
		ShowPicsActivity a = open(ShowPicsActivity.class, null);
		// ShowPicsActivity's image is the first child of the content view, and a timer swaps its
		// drawable.
		ImageView img = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		Drawable first = img.getDrawable();
		assertNotNull(first);
		// After 2 s of looper time a different drawable is shown but no screen has started.
		// Another 2 s (4 s in all) ends the show with MainFrm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotSame(first, img.getDrawable());
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("com.solrovel.MainFrm", started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void mainScreenDrawerLoginAndBack() throws Exception {
		// MainFrm fetches its background image, columns and units itself. Waiting until the
		// background is drawn and both caches are filled means all of its start-up requests have
		// returned.
		MainFrm a = open(MainFrm.class, null);
		ImageView bg = (ImageView) a.findViewById(R.id.popimg5);
		idleUntil(() -> bg.getDrawable() != null && BizNews.getNewsModel(app, false, 1).size() == 4
				&& !BizZW.GetZWModel(app, "00000000-0000-0000-0000-000000000000").isEmpty());
		assertEquals("com.solrovel.DownAdService", shadowOf(app).getNextStartedService().getComponent().getClassName());
		// opens clicks the view and returns the next started class name, or the latest toast text
		// when nothing started.
		assertEquals("com.solrovel.ZWMainActivity", opens(a, R.id.button1));
		assertEquals("com.solrovel.NewsActivity", opens(a, R.id.button2));

		View login = a.findViewById(R.id.btnLogin);
		// The login row stays hidden until the menu key opens the drawer.
		assertFalse(login.isShown());
		// 音量键交给系统处理
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		a.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(login.isShown());
		assertEquals("请先登录，才能查看我的收藏", opens(a, R.id.rlsc));
		assertEquals("com.solrovel.SystemSetActivity", opens(a, R.id.rl_sysset));
		login.performClick();
		// Login starts for result with request code 1. Robolectric does not run the started
		// screen, so the test opens UserLoginActivity itself and hands its result code back
		// through receiveResult.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		UserLoginActivity l = open(UserLoginActivity.class, r.intent);
		type(l, R.id.txt_Num, "13800000001");
		type(l, R.id.txt_Pwd, "123456");
		l.findViewById(R.id.btnLogin).performClick();
		idleUntil(l::isFinishing);
		shadowOf(a).receiveResult(r.intent, shadowOf(l).getResultCode(), null);
		assertEquals("欢迎您,张三", text(a, R.id.tvUserInfo));
		assertEquals("com.solrovel.ShowFavoriteActivity", opens(a, R.id.rlsc));
		// Once the user is logged in, the same row starts request code 3 instead of 1.
		login.performClick();
		assertEquals(3, shadowOf(a).getNextStartedActivityForResult().requestCode);
		// While logged in, tvReg logs out, and its text returns to the register prompt.
		a.findViewById(R.id.tvReg).performClick();
		assertFalse(app.getIsLogin());
		assertEquals("马上注册>>", text(a, R.id.tvReg));

		// 返回键先关菜单，再询问退出
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The first BACK only closes the drawer. The second one brings up the exit dialog, whose
		// negative button is the one that finishes MainFrm.
		assertFalse(login.isShown());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出" + a.getString(R.string.app_name) + "吗?", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void newsColumnsPicturesMoreAndTaps() throws Exception {
		// 第二条是三图新闻，但只有两张图
		com.google.gson.JsonObject strip = server.store.find("news", "NewsTitle", "城市公园改造工程完工");
		// The store entry is edited before cacheColumns and before the activity opens, so the list
		// request returns the edited row.
		strip.addProperty("NewsType", "4");
		strip.addProperty("NewsImages", "files/images/news/pic-redsmall.png,files/images/news/pic-greensmall.png");
		cacheColumns();
		NewsActivity a = open(NewsActivity.class, null);
		LinearLayout tabs = (LinearLayout) a.findViewById(R.id.mRadioGroup_content);
		// There is one tab per cached column, which makes four.
		assertEquals(4, tabs.getChildCount());
		assertEquals("要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
		ListView l = page(a);
		idleUntil(() -> l.getAdapter().getCount() == 3);// 两条新闻和"更多"
		assertEquals("市区新增三条公交线路", title(l, 0));
		// 缺的第三格显示默认图
		ImageView third = (ImageView) l.getAdapter().getView(1, null, l).findViewById(R.id.img03);
		// The fallback picture for the missing slot is set asynchronously, so the test waits for a
		// background rather than reading it at once.
		idleUntil(() -> third.getBackground() != null);
		// The header with the picture pager is the first child of the list's parent. It shows
		// because the column has pictures, and its caption is the first news title.
		ViewGroup head = (ViewGroup) ((ViewGroup) l.getParent()).getChildAt(0);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("市区新增三条公交线路", text(head, R.id.zwtextView1));

		((ViewGroup) l.getAdapter().getView(2, null, l)).getChildAt(0).performClick();
		idleUntil(() -> l.getAdapter().getCount() == 5);
		assertEquals("专题：城市更新进行时", title(l, 3));

		// In news mode, a tap on position 0 passes NewsModelType 2. Department mode passes 1, as
		// the next test shows.
		l.performItemClick(null, 0, 0);
		Intent news = shadowOf(a).getNextStartedActivity();
		assertEquals(2, news.getIntExtra("NewsModelType", 0));
		NewsViewActivity v = open(NewsViewActivity.class, news);
		assertEquals("市区新增三条公交线路", text(v, R.id.txtTitle));
		// The WebView loads a page from the server. fetch reads the same URL over HTTP to confirm
		// the body text.
		String url = shadowOf((WebView) v.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("早晚高峰发车间隔为八分钟"));

		((android.support.v4.view.ViewPager) head.findViewById(R.id.zwviewpager)).getChildAt(0).performClick();
		NewsViewActivity pic = open(NewsViewActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, pic.findViewById(R.id.imgPic).getVisibility());

		// 专题新闻转到专题列表，两条都显示
		l.performItemClick(null, 3, 3);
		// A topic news does not stay in the viewer. It finishes at once and starts ZTNewsActivity.
		NewsViewActivity topic = open(NewsViewActivity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(topic.isFinishing());
		Intent zt = shadowOf(topic).getNextStartedActivity();
		ZTNewsActivity z = open(ZTNewsActivity.class, zt);
		ListView zl = ((PullDownView) z.findViewById(R.id.pullDownView1)).getListView();
		idleUntil(() -> zl.getAdapter().getCount() == 4);// 头部、两条新闻和"更多"
		assertEquals("专题：城市更新进行时", text(zl.getAdapter().getView(0, null, zl), R.id.txtTitle));
		assertEquals("老城区街巷整治启动", title(zl, 1));
		// In the topic list, row 2 carries the second news's oid as NewsOid.
		zl.performItemClick(zl.getAdapter().getView(2, null, zl), 2, 2);
		assertEquals("20000000-0000-0000-0000-000000000602", shadowOf(z).getNextStartedActivity().getStringExtra("NewsOid"));
		zl.performItemClick(zl.getAdapter().getView(0, null, zl), 0, 0);
		assertNull(shadowOf(z).getNextStartedActivity());// 头部不打开新闻
		// 第二页为空："更多"隐去，不再取页
		TextView zmore = (TextView) ((ViewGroup) zl.getAdapter().getView(3, null, zl)).getChildAt(0);
		// Page 2 of the topic is empty. The label returns to 更多 once the request ends, and only
		// then is the row hidden.
		zmore.performClick();
		idleUntil(() -> "更多".equals(zmore.getText().toString()));
		assertEquals(View.GONE, zmore.getVisibility());
		refreshOffline((PullDownView) z.findViewById(R.id.pullDownView1));// 断网刷新不崩溃

		// userbtn1 opens the same drawer on the news screen.
		a.findViewById(R.id.userbtn1).performClick();
		assertTrue(a.findViewById(R.id.btnLogin).isShown());
		a.findViewById(R.id.button2).performClick();
		// Column editing is started for result with CHANNEL_REQUEST.
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.solrovel.ui.NewsChannelActivity", edit.intent.getComponent().getClassName());
		assertEquals(NewsActivity.CHANNEL_REQUEST, edit.requestCode);

		// 其间打开并关闭过部门栏目页：编辑完栏目后仍是新闻栏目
		NewsActivity dept = open(NewsActivity.class, new Intent().putExtra("IsDeptModel", "1").putExtra("DeptModelOid", EDU).putExtra("DeptModelName", "教育局"));
		// Department mode comes only from the intent extras, giving three tabs for EDU's three
		// columns.
		assertEquals(3, ((LinearLayout) dept.findViewById(R.id.mRadioGroup_content)).getChildCount());
		dept.finish();
		// A RESULT_OK from column editing rebuilds the tabs of the first screen. It must still
		// show the four news columns, not the department's three.
		shadowOf(a).receiveResult(edit.intent, android.app.Activity.RESULT_OK, null);
		assertEquals(4, tabs.getChildCount());
		assertEquals("要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
	}

	@Test
	public void departmentTileAdPageThenItsColumnsWithAnEmptyOne() throws Exception {
		cacheColumns();
		ZWMainActivity z = open(ZWMainActivity.class, null);
		// Position 1 of the first unit grid is EDU's tile, as the DeptModelOid check below shows.
		OldGovernmentFlowTest.grid((LinearLayout) z.findViewById(R.id.subscribe_main_layout), 0).performItemClick(null, 1, 1);
		WelcomeActivity w = open(WelcomeActivity.class, shadowOf(z).getNextStartedActivity());
		View back = w.findViewById(R.id.backLayout);
		// WelcomeActivity loads its background image first. No screen starts before the timer runs
		// out.
		idleUntil(() -> back.getBackground() instanceof BitmapDrawable);
		assertNull(shadowOf(w).getNextStartedActivity());
		// After 5 s it starts NewsActivity by itself. Tapping the background also starts it at
		// once, with EDU as DeptModelOid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent dept = shadowOf(w).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), dept.getComponent().getClassName());
		back.performClick();
		assertEquals(EDU, shadowOf(w).getNextStartedActivity().getStringExtra("DeptModelOid"));

		// The intent WelcomeActivity built carries the department extras, so the title is the
		// unit's name and the tabs are its columns.
		NewsActivity a = open(NewsActivity.class, dept);
		assertEquals("教育局", text(a, R.id.newsTitle));
		LinearLayout tabs = (LinearLayout) a.findViewById(R.id.mRadioGroup_content);
		assertEquals(3, tabs.getChildCount());
		ListView l = page(a);
		// 3 rows here means two news rows plus the 更多 row.
		idleUntil(() -> l.getAdapter().getCount() == 3);
		assertEquals("中考网上报名下周开始", title(l, 0));
		assertEquals("高考考点安排公布", title(l, 1));
		l.performItemClick(null, 1, 1);
		Intent news = shadowOf(a).getNextStartedActivity();
		assertEquals("20000000-0000-0000-0000-000000000707", news.getStringExtra("NewsOid"));
		assertEquals(1, news.getIntExtra("NewsModelType", 0));
		// Department mode uses both commands 30008 and 30003 at least once.
		assertTrue(calls(30008) > 0 && calls(30003) > 0);
		// Switching tabs changes the visible fragment, so page is read again instead of reusing l.
		tabs.getChildAt(1).performClick();
		idle();
		ListView second = page(a);
		idleUntil(() -> second.getAdapter().getCount() == 2);
		assertEquals("第一中学举办科技节", title(second, 0));

		// 教育督导没有新闻：列表为空，不显示图片和"更多"
		tabs.getChildAt(2).performClick();
		idle();
		ListView empty = page(a);
		// No view change marks an empty reply. The test waits for the server to log the third
		// column's request, then sleeps and idles so that reply reaches the looper.
		idleUntil(() -> logged("cmd 30008 {ModelOid=30000000-0000-0000-0000-000000000123") != null);
		Thread.sleep(500);
		idle();
		assertEquals("教育督导", ((TextView) tabs.getChildAt(2)).getText().toString());
		// Only the 更多 row remains, and it is hidden, as is the picture header.
		assertEquals(1, empty.getAdapter().getCount());
		assertEquals(View.GONE, ((ViewGroup) empty.getAdapter().getView(0, null, empty)).getChildAt(0).getVisibility());
		assertEquals(View.GONE, ((ViewGroup) empty.getParent()).getChildAt(0).getVisibility());
	}
}
