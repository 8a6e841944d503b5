/*
 * Covers the government tab, the towns tab, the unit chooser and the shortcut screen. Unit pages
 * are WebViews: the test reads the URL last loaded, fetches that page from the server itself, and
 * follows its links by calling the registered ZgyWeb JavaScript interface directly with arguments
 * taken from the HTML. Unit and column screens open as fragments in fl_fragment_container over
 * MainActivity, so back navigation is checked by which fragment sits there. Units must be cached
 * with cacheUnits before the tabs list anything.
 */
package com.solrovel.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.ui.ZWChannelActivity;
import com.solrovel.adapter.NewsChannelAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GovernmentTest extends ServerTest {
	/**
	 * An id prefix without its last two digits; tests append them, e.g. UNIT + "12".
	 */
	private static final String UNIT = "30000000-0000-0000-0000-0000000000";

	private static View withText(View v, String text) {
		// Depth-first search for the first TextView whose text equals text exactly; returns null
		// when none matches.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The argument of the page's first ZgyWeb.&lt;fn&gt;('…') link. */
	private static String link(String page, String fn) {
		// Captures the single-quoted argument; when no link is found the assertion fails with the
		// whole page as its message.
		Matcher m = Pattern.compile("ZgyWeb\\." + fn + "\\('([^']*)'\\)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	private static Fragment overlay(MainActivity a) {
		// Idling first lets pending fragment transactions commit before the container is read.
		idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
	}

	@Test
	public void governmentTabOpensUnitPageAndBack() throws Exception {
		cacheUnits();
		MainActivity a = main(1);
		View root = a.findViewById(R.id.ll_parent);
		assertNotNull(withText(root, "公共安全"));
		// Only units in use appear on the tab; 户籍办理 appears only after
		// unitChooserSavesShownAndOrder turns it on.
		assertNull(withText(root, "户籍办理"));
		withText(root, "教育局").performClick();
		Fragment f = overlay(a);
		assertTrue(f instanceof MainFragment_gov);
		assertEquals("教育局", text(f.getView(), R.id.tv_actionbar_government_title));
		WebView web = f.getView().findViewById(R.id.wv_web);
		String url = shadowOf(web).getLastLoadedUrl();
		// Unit pages load NewAPI/H5/ZW01.aspx with the unit id as Id.
		assertEquals(server.baseUrl() + "NewAPI/H5/ZW01.aspx?Id=" + UNIT + "12", url);
		String page = fetch(url);
		assertTrue(page.contains("所属：政务公开"));

		// 网页的栏目链接经 ZgyWeb 打开单位的栏目页（栏目、快捷方式），返回键回到网页
		JSInterface bridge = (JSInterface) shadowOf(web).getJavascriptInterface("ZgyWeb");
		bridge.OpenModel(link(page, "OpenModel"));
		// OpenModel puts a MainFragment with the unit's columns in place of the web page.
		idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof MainFragment);
		View columns = overlay(a).getView();
		// Runs main-thread work posted for up to 3 s before the pager is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ViewPager pager = columns.findViewById(R.id.vp_main_frame);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("招生考试", pager.getAdapter().getPageTitle(0));
		columns.findViewById(R.id.tv_actionbar_government_shortcut).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The shortcut intent rides on the last broadcast sent and carries the unit id.
		Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(UNIT + "12", shortcut.getStringExtra("government_oid"));
		a.onBackPressed();
		// Back from the columns restores the same web fragment instance, not a new one.
		assertSame(f, overlay(a));

		// 下级单位的链接在本页打开其页面；标题栏返回键回到标签页
		WebView back = f.getView().findViewById(R.id.wv_web);
		// OpenDetail loads the sub-unit's page in the same WebView.
		bridge.OpenDetail(link(page, "OpenDetail"));
		idleUntil(() -> shadowOf(back).getLastLoadedUrl().endsWith("ZW01.aspx?Id=30000000-0000-0000-0000-000000000121"));
		assertTrue(fetch(shadowOf(back).getLastLoadedUrl()).contains("所属：教育局"));
		f.getView().findViewById(R.id.iv_actionbar_government_filter).performClick();
		// The title-bar icon closes the overlay, leaving the container empty so the tab's units
		// can be clicked again.
		assertNull(overlay(a));
		withText(root, "消防救援").performClick();
		WebView next = overlay(a).getView().findViewById(R.id.wv_web);
		assertTrue(shadowOf(next).getLastLoadedUrl().endsWith("ZW01.aspx?Id=" + UNIT + "31"));
	}

	@Test
	public void townsTabStartsEmptyThenOpensTownPage() throws Exception {
		ListView units = main(2).findViewById(R.id.lv_news_government_seperate_uint);
		// Before units are cached the towns list is empty.
		assertEquals(0, units.getAdapter().getCount());

		cacheUnits();
		MainActivity a = main(2);
		ListView levels = a.findViewById(R.id.lv_news_government_seperate_level);
		units = a.findViewById(R.id.lv_news_government_seperate_uint);
		assertEquals(2, levels.getAdapter().getCount());
		assertEquals(2, units.getAdapter().getCount());
		// Clicks pass a null view; level 1's first unit is 石桥乡, and unit 1 opens its XZ01 page.
		levels.performItemClick(null, 1, 0);
		assertEquals("石桥乡", ((ZWModelEntity) units.getAdapter().getItem(0)).ModelName);
		units.performItemClick(null, 1, 0);
		Fragment f = overlay(a);
		assertTrue(f instanceof MainFragment_xzIndex);
		String url = shadowOf((WebView) f.getView().findViewById(R.id.wv_web)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "NewAPI/H5/XZ01.aspx?Id=" + UNIT + "52", url);
		assertTrue(fetch(url).contains("柳林镇"));
	}

	@Test
	public void unitChooserSavesShownAndOrder() throws Exception {
		cacheUnits();
		ZWChannelActivity c = open(ZWChannelActivity.class, null);
		AdapterView<?> shown = c.findViewById(R.id.userGridView), other = c.findViewById(R.id.otherGridView);
		shown.performItemClick(null, 1, 0); // 教育局 → 隐藏
		other.performItemClick(null, 0, 0); // 户籍办理 → 显示
		shown.performItemClick(null, 0, 0); // 发展改革局 → 隐藏，再加回到末尾
		NewsChannelAdapter others = (NewsChannelAdapter) other.getAdapter();
		// Finds 发展改革局 among the hidden units by name, since its position there is not fixed, and
		// shows it again at the end.
		for (int i = 0; i < others.getCount(); i++) if ("发展改革局".equals(others.getItem(i).ModelName)) other.performItemClick(null, i, 0);
		c.onBackPressed();
		// Leaving the chooser reports RESULT_OK so the caller reloads.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

		List<String> names = new ArrayList<String>();
		for (ZWModelEntity m : BizZW.GetUsedZWModel(app, UNIT + "01")) names.add(m.ModelName);
		// 教育局 is now hidden and 发展改革局 moved behind 卫生健康局; the government tab reflects the same
		// change.
		assertEquals("[卫生健康局, 发展改革局]", names.toString());
		View root = main(1).findViewById(R.id.ll_parent);
		assertNull(withText(root, "教育局"));
		assertNotNull(withText(root, "户籍办理"));
	}

	@Test
	public void shortcutScreenShowsDepartmentColumns() throws Exception {
		cacheUnits();
		Intent intent = new Intent("com.obribex.action.GOVERNMENT_SHORTCUT").setPackage(app.getPackageName())
				.putExtras(GovernmentActivity.getBundle("政务公开", UNIT + "01", "files/images/units/unit-teal.png"));
		// The custom action resolves to GovernmentActivity through the manifest, which a
		// home-screen shortcut relies on.
		assertEquals(GovernmentActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		GovernmentActivity a = open(GovernmentActivity.class, intent);
		// The guide image shows first and hides after 3 s; the filter icon is never shown on this
		// screen.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_news_government_guid).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_actionbar_government_filter).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, a.findViewById(R.id.iv_news_government_guid).getVisibility());
		ViewPager pager = a.findViewById(R.id.vp_main_frame);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("发展改革局", pager.getAdapter().getPageTitle(0));

		a.findViewById(R.id.tv_actionbar_government_shortcut).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The installed shortcut reuses this screen's action and unit id, so launching it reopens
		// the same unit.
		assertEquals("com.obribex.action.GOVERNMENT_SHORTCUT", shortcut.getAction());
		assertEquals(UNIT + "01", shortcut.getStringExtra("government_oid"));
		assertEquals(a.getString(R.string.shortcut_created), ShadowToast.getTextOfLatestToast());

		a.onBackPressed();
		// Back first shows a dialog instead of finishing; the screen finishes only after its
		// negative button.
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}
}
