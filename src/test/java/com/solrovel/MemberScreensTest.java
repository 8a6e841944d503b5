/*
 * Covers the member screens: my replies, favourites, settings, the pushed-message list,
 * MoreFragment in a bare host, and push registration with the logged-in-elsewhere message. Most
 * tests log in with logIn and then open a screen with open. Data either comes from the server
 * store, through news(), or is written through the Biz classes the screens themselves read from.
 * Screens that show web pages are checked by fetching the URL the WebView last loaded.
 */
package com.solrovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;

import com.solrovel.account.PersonalActivity;
import com.solrovel.biz.*;
import com.solrovel.controls.SwitchButton;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.*;
import com.solrovel.main.*;

import org.junit.Test;
import org.robolectric.shadows.*;


/** My replies, favourites, settings, messages, the More fragment and push registration. */
public class MemberScreensTest extends ServerTest {
	/**
	 * Ids of two news records in the server store; NEWS1 is the article checked by title in the
	 * favourites test.
	 */
	private static final String NEWS1 = "20000000-0000-0000-0000-000000000101", NEWS2 = "20000000-0000-0000-0000-000000000102";

	private NewsEntity news(String id) {
		// Finds the record in the server store and turns it into a NewsEntity through a JSON round
		// trip, so tests save the same data the server serves.
		return JsonHelper.parseObject(server.store.find("news", "NewsId", id).toString(), NewsEntity.class);
	}

	@Test
	public void myRepliesPageListsTheUsersReplies() throws Exception {
		logIn("13800000001", "123456");
		// two interview replies (20020), then each user's page
		for (String[] r : new String[][] { { NEWS1, "线路很方便" }, { NEWS2, "步道很漂亮" } }) {
			// Command 20020 is built for the logged-in user; news id, post type and text are then
			// added, and each post must come back without error.
			CmdEntity cmd = BizUser.getCmdEntity(app, 20020);
			cmd.ListParm.add(new PostParam("NewsOid", r[0], "A01"));
			cmd.ListParm.add(new PostParam("PostType", "1", "A01"));
			cmd.ListParm.add(new PostParam("PostValue", r[1], "A01"));
			assertFalse(CmdHelper.GetResult(cmd, app).resultEntity.isError);
		}
		// Each row holds a phone number and then the texts that user's reply page must contain;
		// the second user posted nothing, so only the empty-list text is expected.
		String[][] pages = { { "13800000001", "市区新增三条公交线路", "线路很方便", "步道很漂亮" }, { "13800000002", "暂无回复" } };
		for (String[] page : pages) {
			logIn(page[0], "123456");
			WebView web = (WebView) open(MyReplyActivity.class, null).findViewById(R.id.webView1);
			// The page sets its URL after a request returns, so the test waits for it and then
			// fetches that URL itself to read the HTML.
			idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
			String html = fetch(shadowOf(web).getLastLoadedUrl());
			for (int i = 1; i < page.length; i++) assertTrue(html.contains(page[i]));
		}
	}

	@Test
	public void favouritesListOpenAndClear() throws Exception {
		String user = logIn("13800000001", "123456").UserId;
		BizNews.SaveFavoriteNews(app, news(NEWS1), user);
		BizNews.SaveFavoriteNews(app, news(NEWS2), user);
		ShowFavoriteActivity a = open(ShowFavoriteActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 holds NEWS1 because NEWS2, saved later, sits at row 0; the title starts with a
		// bracketed prefix before the headline.
		TextView title = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_news_list_title);
		assertTrue(title.getText().toString().startsWith("【新闻】<市区新增三条公交线路>"));
		// A null view still reaches the item-click listener with position 1 and id 1.
		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsNormalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(NEWS1, ((NewsEntity) open.getSerializableExtra(NewsNormalActivity.EXTRA_NEWS_ENTITY)).NewsId);

		// On this screen the action bar's personal icon clears every favourite once the dialog is
		// confirmed.
		a.findViewById(R.id.iv_actionbar_personal).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(BizNews.GetFavoriteNews(app).isEmpty());
	}

	@Test
	public void settingsSwitchesCacheAndVersionCheck() throws Exception {
		SystemSetActivity a = open(SystemSetActivity.class, null);
		SwitchButton pics = (SwitchButton) a.findViewById(R.id.switchButton1), msgs = (SwitchButton) a.findViewById(R.id.switchButton2);
		// By default pictures are off and messages are on. Turning pictures on and messages off
		// both store "2", so the value means something different for each field.
		assertFalse(pics.isChecked());
		assertTrue(msgs.isChecked());
		pics.setChecked(true);
		msgs.setChecked(false);
		assertEquals("2", app.getSystemConfig().IsShowPic);
		assertEquals("2", app.getSystemConfig().ReceiveMsg);
		assertEquals("(V1.0)", text(a, R.id.textView3));
		// The toast is checked with no idle in between, so clearing the cache shows it right away.
		a.findViewById(R.id.RelativeLayout02).performClick();
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.button2).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting the prompt starts UpdateService with the package path from the server's
		// version data.
		Intent update = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("files/app.apk", update.getStringExtra("DownFileUrl"));

		// with no newer version on the server
		server.store.seed.getAsJsonObject("version").addProperty("versionCode", 1);
		SystemSetActivity b = open(SystemSetActivity.class, null);
		// A new screen reads back the picture switch saved by the first one.
		assertTrue(((SwitchButton) b.findViewById(R.id.switchButton1)).isChecked());
		b.findViewById(R.id.button2).performClick();
		idleUntil(() -> "您的版本为最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast()));
		// with the server out of reach the check reports an error, not "no update"
		server.stop();
		b.findViewById(R.id.button2).performClick();
		idleUntil(() -> "更新检查出错，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void messagesListOpensEachArticle() throws Exception {
		logIn("13800000001", "123456");
		ResultEntity pushed = new ResultEntity();
		// The messages are stored the way a server result carries them: ResultList holds the
		// encrypted JSON text.
		pushed.ResultList = SymmetricMethod.encryptString(server.store.list("pushMessages").toString());
		BizPush.SavePushInfo(app, pushed);
		ShowPushViewListActivity a = open(ShowPushViewListActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		assertEquals(2, lv.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			NewsEntity m = (NewsEntity) lv.getAdapter().getItem(i);
			TextView title = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_news_list_title);
			assertEquals(m.NewsTitle, title.getText().toString());
			lv.performItemClick(null, i, i);
			Intent open = shadowOf(a).getNextStartedActivity();
			assertEquals(NewsNormalActivity.class.getName(), open.getComponent().getClassName());
			// Every article opened from this list is marked as coming from push.
			assertTrue(open.getBooleanExtra(NewsNormalActivity.EXTRA_IS_FROM_PUSH, false));
			assertEquals(m.NewsId, ((NewsEntity) open.getSerializableExtra(NewsNormalActivity.EXTRA_NEWS_ENTITY)).NewsId);
		}
	}

	@Test
	public void moreFragmentWhenHosted() throws Exception {
		// commitNow attaches MoreFragment at once, so its views can be read without idling.
		FragmentActivity host = open(FragmentActivity.class, null);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commitNow();
		assertEquals(host.getString(R.string.update_later), text(host, R.id.tv_common_empty_tip));
		assertEquals(host.getString(R.string.news), text(host, R.id.tv_actionbar_news_title));
		host.findViewById(R.id.iv_actionbar_news_personal).performClick();
		assertEquals(PersonalActivity.class.getName(), started(host));
	}

	@Test
	public void pushRegistrationAndLoggedInElsewhere() throws Exception {
		// 主界面启动推送时登记注册号（19001）；推送服务把新注册号送到接收器，接收器也登记；只送一次
		main(2);
		String regId = JPushInterface.getRegistrationID(app);
		// One start brings the count to 2 (main screen plus receiver); a second start adds only
		// one more, because the new id reaches the receiver only once.
		idleUntil(() -> calls(19001) == 2);
		main(2);
		idleUntil(() -> calls(19001) == 3);
		// The pause and idle let any late extra registration arrive before the log is counted; all
		// three entries must carry this device's regId.
		Thread.sleep(300);
		idle();
		// The log's lock is held while streaming, so no entry is added in the middle of the count.
		synchronized (server.log) {
			assertEquals(3, server.log.stream().filter(l -> l.startsWith("cmd 19001 ") && l.contains("regId=" + regId)).count());
		}

		logIn("13800000001", "123456");
		// The broadcast is limited to the app's package and category. ReplyCode 10002 must leave
		// the user logged in, while 10001 with a message logs the user out, shows the message and
		// sets isAutoLog to "0".
		Intent other = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"ReplyCode\":\"10002\"}");
		app.sendBroadcast(other);
		idle();
		assertTrue(app.getIsLogin());
		app.sendBroadcast(new Intent(other).putExtra(JPushInterface.EXTRA_EXTRA, "{\"ReplyCode\":\"10001\"}")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "您的账号已在其他设备登录"));
		idleUntil(() -> !app.getIsLogin());
		assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertEquals("0", app.getSharedPreferences("config", 0).getString("isAutoLog", null));
	}
}
