/*
 * Exercises the member parts of the older department page against the server's stored users:
 * login, registration, personal data, password change and the task list. A screen started for
 * result is opened by the test with the intent its caller built, filled through type, and its
 * result handed back with receiveResult. The login helper waits for any toast, which shows on
 * success and on failure, so callers then check the result code or whether the screen finished.
 * Some tests stop the server to reach the error paths. The last test starts another server and
 * points server_base at it, and stopServer then stops that one.
 */
package com.solrovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrovel.biz.BizUser;
import com.solrovel.config.Config;
import com.solrovel.controls.PullDownView;
import com.solrovel.entity.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.StubServer;

/** Older flow: the member rows of the department page, login, register, personal, change password, my tasks. */
public class OldMemberFlowTest extends ServerTest {

	/** Logs in on the login screen the login row opens; returns that screen once it finished. */
	UserLoginActivity login(Intent in, String mobile, String pwd) throws Exception {
		// in is null when a test logs in directly rather than through a login row.
		UserLoginActivity l = open(UserLoginActivity.class, in);
		type(l, R.id.txt_Num, mobile);
		type(l, R.id.txt_Pwd, pwd);
		// The reset makes the wait end on this click's toast and not on one left from earlier.
		ShadowToast.reset();
		l.findViewById(R.id.btnLogin).performClick();
		idleUntil(() -> ShadowToast.shownToastCount() > 0);
		return l;
	}

	@Test
	public void memberRowsLoginPostAndLogout() throws Exception {
		ZWDetailActivity a = OldGovernmentFlowTest.dept();
		assertEquals("请先登录，才能查看我的收藏", opens(a, R.id.rlsc));
		a.findViewById(R.id.btnLogin).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		UserLoginActivity l = login(r.intent, "13800000001", "123456");
		assertTrue(l.isFinishing());
		// Result code 1 marks a successful login. The caller only sees it through the
		// receiveResult below.
		assertEquals(1, shadowOf(l).getResultCode());
		shadowOf(a).receiveResult(r.intent, 1, null);
		assertEquals("欢迎您,张三", text(a, R.id.tvUserInfo));
		// The task row wdrw stays hidden for this user. The task test logs in with another
		// account, for which it shows.
		assertEquals(View.GONE, a.findViewById(R.id.wdrw).getVisibility());

		assertEquals("com.solrovel.ShowFavoriteActivity", opens(a, R.id.rlsc));
		assertEquals("com.solrovel.ShowPushViewListActivity", opens(a, R.id.rlxx));
		assertEquals("com.solrovel.PersonalActivity", opens(a, R.id.grzx));
		assertEquals("com.solrovel.MyReplyActivity", opens(a, R.id.wdhf));
		assertEquals("com.solrovel.SystemSetActivity", opens(a, R.id.rl_sysset));
		assertEquals("com.solrovel.PostInfoActivity", opens(a, R.id.wdbl));

		// The post screen fills the name from the stored user. Spinner index 2 is stored as the
		// post type checked below, and the poster oid is the logged-in user's.
		PostInfoActivity p = open(PostInfoActivity.class, null);
		assertEquals("张三", text(p, R.id.txt_Name));
		((Spinner) p.findViewById(R.id.sp_Type)).setSelection(2);
		type(p, R.id.txt_Title, "路灯不亮");
		type(p, R.id.txt_Desc, "青山路口路灯连续三晚不亮。");
		p.findViewById(R.id.btn_Post).performClick();
		idleUntil(p::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		com.google.gson.JsonObject post = server.store.list("complaints").get(0).getAsJsonObject();
		assertEquals("投诉", post.get("postType").getAsString());
		assertEquals("路灯不亮", post.get("postZT").getAsString());
		assertEquals("60000000-0000-0000-0000-000000000001", post.get("PostUserOid").getAsString());

		// While logged in, tvReg logs out. After that, the same view opens UserRegActivity.
		a.findViewById(R.id.tvReg).performClick();
		assertFalse(app.getIsLogin());
		assertEquals("马上注册>>", text(a, R.id.tvReg));
		assertEquals("com.solrovel.UserRegActivity", opens(a, R.id.tvReg));

		// auto-login of a stored user the server no longer knows shows the server's message
		UserInfo gone = BizUser.GetUserInfo(app);
		// Storing an id the server does not know, with auto-login set by remember, makes the next
		// department page try to log in and show the server's reply.
		gone.UserId = "60000000-0000-0000-0000-000000000099";
		remember(gone);
		OldGovernmentFlowTest.dept();
		idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerAndPersonalReturnTheirResults() throws Exception {
		ZWDetailActivity a = OldGovernmentFlowTest.dept();
		a.findViewById(R.id.tvReg).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Registration uses request code 2. Result 1 is set only after the server has accepted it
		// and the user is stored.
		assertEquals(2, r.requestCode);
		UserRegActivity g = open(UserRegActivity.class, r.intent);
		type(g, R.id.txtname, "13900000009");
		type(g, R.id.txtpwd1, "abc123");
		type(g, R.id.txtpwd2, "abc123");
		type(g, R.id.txtnicname, "李四");
		type(g, R.id.txtmail, "lisi@example.com");
		g.findViewById(R.id.btnreg).performClick();
		idleUntil(() -> shadowOf(g).getResultCode() == 1);
		assertEquals("李四", BizUser.GetUserInfo(app).ExtColumn1);
		shadowOf(a).receiveResult(r.intent, 1, null);
		assertEquals("欢迎您,李四", text(a, R.id.tvUserInfo));
		assertEquals("注销>>", text(a, R.id.tvReg));
		// the new user changes the password at once and logs in with the new one
		ResetPwdActivity reset = open(ResetPwdActivity.class, null);
		type(reset, R.id.txt_oldPwd, "abc123");
		type(reset, R.id.txt_NewPwd1, "abc456");
		type(reset, R.id.txt_NewPwd2, "abc456");
		// tv_actionbar_menu is the submit action on ResetPwdActivity, and the back action on
		// PersonalActivity below.
		reset.findViewById(R.id.tv_actionbar_menu).performClick();
		idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, shadowOf(login(null, "13900000009", "abc456")).getResultCode());

		PersonalActivity p = open(PersonalActivity.class, null);
		assertEquals("13900000009", text(p, R.id.txt_Num));
		type(p, R.id.txt_Name, "李四四");
		p.findViewById(R.id.btn_Save).performClick();
		// Saving sets result 901 and the back action sets 902, so a caller can tell the two apart.
		idleUntil(() -> shadowOf(p).getResultCode() == 901);
		assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("李四四", BizUser.GetUserInfo(app).ExtColumn1);
		assertEquals("com.solrovel.ResetPwdActivity", opens(p, R.id.button2));
		p.findViewById(R.id.tv_actionbar_menu).performClick();
		assertTrue(p.isFinishing());
		assertEquals(902, shadowOf(p).getResultCode());
	}

	@Test
	public void changePasswordOldScreenAndWrongPassword() throws Exception {
		assertEquals(1, shadowOf(login(null, "13800000001", "123456")).getResultCode());
		ResetPwdActivity a = open(ResetPwdActivity.class, null);
		// Each row holds the old password, the new one, its repeat and the expected toast. The
		// first row fails on the device, the second is refused by the server, and the third
		// succeeds.
		String[][] tries = { { "123456", "654321", "654320", "两次输入的密码不一致" },
				{ "111111", "654321", "654321", "原密码输入错误，密码修改失败" }, { "123456", "654321", "654321", "密码修改成功" } };
		for (String[] t : tries) {
			type(a, R.id.txt_oldPwd, t[0]);
			type(a, R.id.txt_NewPwd1, t[1]);
			type(a, R.id.txt_NewPwd2, t[2]);
			ShadowToast.reset();
			a.findViewById(R.id.tv_actionbar_menu).performClick();
			idleUntil(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(t[3], ShadowToast.getTextOfLatestToast());
		}
		// Only two of the three tries reached command 19014. The mismatch in the first row never
		// leaves the app.
		assertEquals(2, calls(19014));
		// the old password no longer logs in: the server's message, no result 1
		UserLoginActivity l = login(null, "13800000001", "123456");
		assertEquals("手机号码或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(l.isFinishing());
		assertEquals(1, shadowOf(login(null, "13800000001", "654321")).getResultCode());
		// with the server out of reach the error is shown
		server.stop();
		a.findViewById(R.id.tv_actionbar_menu).performClick();
		idleUntil(() -> "修改密码出错，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	static int rows(PullDownView v) {
		ListView l = v.getListView();
		// Footer views, such as the 更多 row, are taken off the adapter count, so only task rows are
		// counted.
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	@Test
	public void myTasksPendingHandledByDateAndDetail() throws Exception {
		// This account has tasks, so wdrw is visible on the department page.
		login(null, "13800000002", "123456");
		ZWDetailActivity a = OldGovernmentFlowTest.dept();
		assertEquals(View.VISIBLE, a.findViewById(R.id.wdrw).getVisibility());
		a.findViewById(R.id.wdrw).performClick();
		UserTaskActivity t = open(UserTaskActivity.class, shadowOf(a).getNextStartedActivity());
		PullDownView pull = (PullDownView) t.findViewById(R.id.pulldownview);
		ListView list = pull.getListView();
		// The first page holds 3 pending tasks, and the 更多 row at index 3 loads a 4th.
		idleUntil(() -> rows(pull) == 3);
		((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(0).performClick();
		idleUntil(() -> rows(pull) == 4);

		// btnHis switches to handled tasks, with 2 rows. Searching from a date three months back
		// widens this to 3.
		t.findViewById(R.id.btnHis).performClick();
		assertEquals("已处理任务", text(t, R.id.textView1));
		idleUntil(() -> rows(pull) == 2);
		t.findViewById(R.id.btnSearch).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -3);
		((DatePicker) dlg.findViewById(R.id.datePicker1)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dlg.findViewById(R.id.button1).performClick();
		idleUntil(() -> rows(pull) == 3);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("防汛物资盘点", text(row, R.id.sItemTitle));
		list.performItemClick(row, 0, 0);
		// The detail screen starts for result with 8001 and gets the task's coordinate in the JD
		// extra.
		ShadowActivity.IntentForResult d = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(8001, d.requestCode);
		assertEquals("120.1533", d.intent.getStringExtra("JD"));
		ShowTaskActivity s = open(ShowTaskActivity.class, d.intent);
		// ShowTaskActivity's content is a WebView on the server's PushView page for that task.
		WebView web = (WebView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "NewGyDataService/PushView.aspx?P=70000000-0000-0000-0000-000000000005", url);
		assertTrue(fetch(url).contains("已完成盘点，物资齐全。"));
		// back on the list it reloads
		long n = calls(80002);
		shadowOf(t).receiveResult(d.intent, 0, null);
		idleUntil(() -> calls(80002) > n);

		// the first load fails while the server is out of reach; once it is back, more adds the next
		// page, and an empty page ends the list
		server.stop();
		// With the server stopped, no rows load, so position 0 is the 更多 row itself.
		PullDownView p = (PullDownView) open(UserTaskActivity.class, null).findViewById(R.id.pulldownview);
		View more = ((ViewGroup) p.getListView().getAdapter().getView(0, null, p.getListView())).getChildAt(0);
		idleUntil(() -> more.getVisibility() == View.VISIBLE);
		// The new server listens on a new port. server_base must be rewritten, or later requests
		// would still go to the stopped one.
		server = StubServer.start(0);
		app.getSharedPreferences(Config.PREFERENCES_CONFIG, 0).edit().putString(Config.KEY_SERVER_BASE, server.baseUrl()).commit();
		more.performClick();
		idleUntil(() -> rows(p) == 1);
		more.performClick();
		// calls only reads the new server's log. Two calls mean one page with a row and one empty
		// page, after which 更多 is hidden.
		idleUntil(() -> calls(80002) == 2 && "更多".equals(((TextView) more).getText().toString()));
		assertEquals(View.GONE, more.getVisibility());
	}
}
