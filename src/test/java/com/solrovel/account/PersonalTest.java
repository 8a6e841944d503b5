/*
 * Tests the personal hub list and the profile screen. Hub rows are clicked by building each row
 * view from the adapter and passing it to performItemClick, and the test then reads which activity
 * or dialog the click produced. Logged out, the hub has 8 rows and a row that needs an account
 * only toasts; logged in, it has 9 and each row opens its screen. The profile test walks the
 * picture flow by answering the pick and crop intents with receiveResult, then checks the saved
 * profile both in local storage and through a fresh server login.
 */
package com.solrovel.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.*;

import com.solrovel.*;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;
import com.solrovel.main.RebellionActivity;

import org.junit.Test;
import org.robolectric.shadows.*;

/** The personal hub (rows, share, recommender, log out) and the profile screen. */
public class PersonalTest extends ServerTest {

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.lv_personal_content);
	}

	/**
	 * The row view comes from the adapter rather than the ListView's children, so rows off screen
	 * can be clicked without scrolling; the position doubles as the item id.
	 */
	private static void click(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The text the list shows in a row, scrolled into view. */
	private static String rowText(ListView lv, int position) {
		// Only rows on screen exist as children, so after scrolling and a layout pass the child
		// index is the position minus the first visible one, e.g. position 7 with row 3 at the top
		// is child 4.
		lv.setSelection(position);
		idle();
		return text(lv.getChildAt(position - lv.getFirstVisiblePosition()), R.id.tv_personal_item_content);
	}

	@Test
	public void hubRowsOpenTheirScreens() throws Exception {
		PersonalActivity a = open(PersonalActivity.class, null);
		assertEquals(a.getString(R.string.login_right_now), text(a, R.id.tv_personal_name));
		assertEquals(View.GONE, a.findViewById(R.id.btn_personal_unregister).getVisibility());
		// Logged out the list has 8 rows, one fewer than the 9 shown once logged in.
		assertEquals(8, rows(a).getAdapter().getCount());
		click(rows(a), 0);
		assertEquals("请先登录，才能查看我的收藏", ShadowToast.getTextOfLatestToast());
		// Row 0 needs an account: logged out it only toasts and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.iv_personal_header).performClick();
		assertEquals(LoginActivity.class.getName(), started(a));

		logIn("13800000001", "123456");
		a = open(PersonalActivity.class, null);
		assertEquals("张三", text(a, R.id.tv_personal_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_personal_unregister).getVisibility());
		ListView lv = rows(a);
		assertEquals(9, lv.getAdapter().getCount());
		// Rows 0 to 4 open these screens in order; row 8 opens settings, row 6 shows a dialog, row
		// 5 shares and row 7 is the recommender row tested below.
		Class<?>[] screens = { ShowFavoriteActivity.class, ShowPushViewListActivity.class, PersonalInfoActivity.class,
				RebellionActivity.class, MyReplyActivity.class };
		for (int i = 0; i < screens.length; i++) {
			click(lv, i);
			assertEquals(screens[i].getName(), started(a));
		}
		click(lv, 8);
		assertEquals(SystemSetActivity.class.getName(), started(a));
		a.findViewById(R.id.iv_personal_header).performClick();
		assertEquals(PersonalInfoActivity.class.getName(), started(a));
		click(lv, 6);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// 分享：下载地址来自设备登记（10001）
		click(lv, 5);
		// The share chooser is started through the application, so its intent is read from the
		// app's shadow rather than the activity's.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text carries the download path under the server address.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getServerIP() + "files/app.apk"));
	}

	@Test
	public void recommenderThenLogOut() throws Exception {
		logIn("13800000002", "123456");
		PersonalActivity a;
		String label = app.getString(R.string.news_recommend_person);
		// While the test holds the lock on server.log the count reply cannot complete, so row 7
		// shows the label and a trailing space with no count yet.
		synchronized (server.log) { // the server answers no count (90003) yet
			a = open(PersonalActivity.class, null);
			assertEquals(label + " ", rowText(rows(a), 7));
		}
		ListView lv = rows(a);
		// After the lock is released the count arrives and the row reads the label plus " （0）" in
		// full-width brackets.
		idleUntil(() -> rowText(lv, 7).equals(label + " （0）"));
		click(lv, 7);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		// The recommender dialog's view is an EditText set to phone input.
		assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) shadowOf(input).getView()).getInputType());
		((EditText) shadowOf(input).getView()).setText("13800000001");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the number opens a second dialog; only confirming that one sends the
		// recommendation.
		assertNotSame(input, confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> a.getString(R.string.news_recommend_success).equals(ShadowToast.getTextOfLatestToast()));
		// A second attempt toasts news_recommended, so a user names a recommender only once.
		click(lv, 7);
		idleUntil(() -> a.getString(R.string.news_recommended).equals(ShadowToast.getTextOfLatestToast()));

		// the recommender sees the count
		logIn("13800000001", "123456");
		PersonalActivity b = open(PersonalActivity.class, null);
		// The named user, 13800000001, now sees a count of 1 on the same row.
		idleUntil(() -> rowText(rows(b), 7).equals(label + " （1）"));

		b.findViewById(R.id.btn_personal_unregister).performClick();
		idleUntil(() -> !app.getIsLogin());
		// Logging out writes "0" for isAutoLog in the "config" preferences, and the open hub
		// switches back to the logged-out state in place.
		assertEquals("0", app.getSharedPreferences("config", 0).getString("isAutoLog", null));
		assertEquals(View.GONE, b.findViewById(R.id.btn_personal_unregister).getVisibility());
		assertEquals(8, rows(b).getAdapter().getCount());
		assertEquals(b.getString(R.string.login_right_now), text(b, R.id.tv_personal_name));
	}

	@Test
	public void profileSavesNameAndPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two rounds show that a second edit replaces the first one's name and picture.
		for (String nick : new String[] { "李四", "王五" }) {
			logIn("13800000001", "123456");
			PersonalInfoActivity a = open(PersonalInfoActivity.class, null);
			assertEquals("13800000001", text(a, R.id.tv_personal_phone));
			a.findViewById(R.id.btn_change_head).performClick();
			// Item 0 of the change-picture dialog starts ACTION_PICK; answering it with a content
			// Uri starts a crop intent, whose result delivers a 64×64 bitmap in the "data" extra.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			idle();
			Intent pick = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
			Intent crop = shadowOf(a).getNextStartedActivity();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
			type(a, R.id.et_personl_name, nick);
			a.findViewById(R.id.btn_save).performClick();
			idleUntil(a::isFinishing);
			assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
			UserInfo u = BizUser.GetUserInfo(app);
			assertEquals(nick, u.ExtColumn1);
			// The uploaded picture is stored under UserHeadImages/ with the file name the profile
			// keeps in UserImgUrl.
			assertTrue(server.store.files.containsKey("UserHeadImages/" + u.UserImgUrl));
			// the server keeps it: a fresh login returns the new profile
			assertEquals(u.UserImgUrl, logIn("13800000001", "123456").UserImgUrl);
			assertEquals(nick, BizUser.GetUserInfo(app).ExtColumn1);

			// the hub shows the new name and picture
			PersonalActivity hub = open(PersonalActivity.class, null);
			assertEquals(nick, text(hub, R.id.tv_personal_name));
			// The hub loads the picture from the server, which shows up as a GET for that file in
			// the log.
			idleUntil(() -> logged("GET UserHeadImages/" + u.UserImgUrl) != null);
		}

		// a user with no bound number: the field shows the bind prompt, which is no number to save
		UserInfo u = logIn("13800000001", "123456");
		// With UserMobile cleared the profile shows the bind_phone prompt, and saving must not
		// store that prompt as a number, so UserMobile stays empty.
		u.UserMobile = "";
		remember(u);
		PersonalInfoActivity a = open(PersonalInfoActivity.class, null);
		assertEquals(a.getString(R.string.bind_phone), text(a, R.id.tv_personal_phone));
		a.findViewById(R.id.btn_save).performClick();
		idleUntil(a::isFinishing);
		assertEquals("", BizUser.GetUserInfo(app).UserMobile);
	}
}
