/*
 * Drives the welcome screen end to end for a remembered, auto-logged-in user, using the test
 * server held in server. The test answers the upgrade prompt and checks which services were
 * started and in what order. It follows the background link into the recommend web screen, checks
 * which MainActivity tab each tile opens, and checks the exit prompt. It then reopens the screen
 * twice after changing the version data in server.store.seed, which the server reads on later
 * requests.
 */
package com.obribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.solrovel.ServerTest;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.UserInfo;
import com.solrovel.main.MainActivity;
import com.solrovel.main.RecommendWebActivity;
import com.solrovel.utils.JavaScriptObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivityTest extends ServerTest {

	@Test
	public void welcome() throws Exception {
		// 已注册并自动登录的用户；服务器背景图带推荐网页链接
		UserInfo user = new UserInfo();
		user.UserId = "50000000-0000-0000-0000-000000000001";
		remember(user);
		String link = server.baseUrl() + "NewAPI/files/images/bg.png";
		// The seed value is a comma-separated pair: the picture path, then the link the background
		// opens. Here the link is the picture's own absolute URL, and the web screen must load it
		// unchanged.
		server.store.seed.addProperty("background", "files/images/bg.png," + link);

		WelcomeActivity a = open(WelcomeActivity.class, null);
		assertTrue(app.getIsLogin());
		assertEquals(user.UserId, app.getUserOid());

		// The news and unit caches must both be filled before the prompt is answered, so that the
		// service list read below comes from a finished start.
		idleUntil(() -> BizNews.getNewsModel(app, false, 1).size() == 4 && !BizZW.GetZWModel(app, "00000000-0000-0000-0000-000000000000").isEmpty());
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<String> services = new ArrayList<String>();
		Intent service, update = null;
		// Drains every started service in start order, because the order itself is asserted; the
		// update service is picked by its DownFileUrl extra, not by its position.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			services.add(service.getComponent().getShortClassName());
			if (service.hasExtra("DownFileUrl")) update = service;
		}
		assertEquals("[com.solrovel.RootTimerService, com.solrovel.DownAdService, com.solrovel.helper.UpdateService]", services.toString());
		assertEquals("files/app.apk", update.getStringExtra("DownFileUrl"));

		// 背景图的链接打开推荐网页（ZgyWeb 桥）
		View background = a.findViewById(R.id.iv_welcome_background);
		// The listener is set some time after the screen opens; a click before that would start
		// nothing.
		idleUntil(() -> shadowOf(background).getOnClickListener() != null);
		background.performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(RecommendWebActivity.class.getName(), web.getComponent().getClassName());
		RecommendWebActivity r = open(RecommendWebActivity.class, web);
		WebView wv = (WebView) r.findViewById(R.id.wv_web_main);
		assertEquals(link, shadowOf(wv).getLastLoadedUrl());
		assertTrue(shadowOf(wv).getJavascriptInterface("ZgyWeb") instanceof JavaScriptObject);

		int[] tiles = { R.id.btn_welcome_news, R.id.btn_welcome_government, R.id.btn_welcome_xiangzhen, R.id.btn_welcome_complaint };
		// Expected tab index for each tile, in the same order as tiles; the last tile maps to 5,
		// not 3, so the mapping does not follow position.
		int[] tabs = { 0, 1, 2, 5 };
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			Intent main = shadowOf(a).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals(tabs[i], main.getIntExtra(MainActivity.EXTRA_TAB_INDEX, -1));
		}

		a.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出" + a.getString(R.string.app_name) + "吗?", shadowOf(exit).getMessage().toString());
		// On this prompt the negative button is the one that leaves, so the activity must be
		// finishing afterwards.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());

		// 已是最新版本：既不提示升级，也没有错误提示
		server.store.seed.getAsJsonObject("version").addProperty("versionCode", 1);
		ShadowToast.reset();
		open(WelcomeActivity.class, null);
		// The second open has made its call once calls(10001) reaches 2. The 300 ms sleep and idle
		// give any late dialog or toast time to appear before the checks.
		idleUntil(() -> calls(10001) == 2);
		Thread.sleep(300);
		idle();
		// Getting the same object as the exit prompt means no new dialog was shown.
		assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());

		// 无权读取SIM卡序列号时照样提示升级
		server.store.seed.getAsJsonObject("version").addProperty("versionCode", 2);
		// With READ_PHONE_STATE denied, reading the SIM serial is refused, yet the upgrade prompt
		// must still appear with version 1.1 in its title.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		open(WelcomeActivity.class, null);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != exit);
		assertEquals("掌门户版本升级(1.1)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
