/*
 * Submits complaints through the RebellionActivity form reached from the main screen. Choices are
 * made by clicking a field and picking an item in the dialog it opens, and photos arrive as
 * gallery results. The first test replaces the upload route with one that throws, to check that a
 * failed photo upload stops the post, then restores it and checks the stored complaint and its
 * file. The second checks form validation before any request is sent.
 */
package com.solrovel.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.entity.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.StubServer;

public class ComplaintTest extends ServerTest {

	/**
	 * Returns the RebellionActivity opened with the same intent that main screen item 5 started,
	 * after asserting which activity that intent names.
	 */
	private RebellionActivity open() {
		cacheUnits();
		// 首页“投诉”进入 MainActivity 的第 5 项，它打开 RebellionActivity
		Intent next = shadowOf(main(5)).getNextStartedActivity();
		assertEquals(RebellionActivity.class.getName(), next.getComponent().getClassName());
		return open(RebellionActivity.class, next);
	}

	private static void pick(Activity a, int view, int item) {
		a.findViewById(view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void complaintWithPhotoIsStored() throws Exception {
		UserInfo user = new UserInfo();
		user.UserId = "40000000-0000-0000-0000-000000000001";
		user.ExtColumn1 = "张小明";
		user.UserMobile = "13800138000";
		// The remembered user prefills the reporter's name and mobile.
		remember(user);
		RebellionActivity a = open();
		assertEquals("张小明", text(a, R.id.txt_Name));
		assertEquals("13800138000", text(a, R.id.txt_Num));

		pick(a, R.id.txt_xy, 1);
		pick(a, R.id.item_dept, 0);
		pick(a, R.id.item_type, 0);
		type(a, R.id.txt_Title, "社保卡补办慢");
		type(a, R.id.txt_Desc, "补办社保卡已过一个月仍未拿到。");

		// 从相册选两张照片，长按删除第一张
		ShadowActivity sa = shadowOf(a);
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btn_local).performClick();
			// Each click starts an activity for result, which the test answers with a picture file
			// Uri; each answer adds one view to ll_images.
			sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		}
		LinearLayout images = a.findViewById(R.id.ll_images);
		assertEquals(2, images.getChildCount());
		// A long click on a photo removes it, leaving only the second one to upload.
		images.getChildAt(0).performLongClick();
		assertEquals(1, images.getChildCount());

		// 照片上传失败：提示提交失败，不发出报料；再提交一次成功
		StubServer.Route upload = server.routes.get("UploadInfo.ashx");
		server.routes.put("UploadInfo.ashx", r -> { throw new IOException("磁盘已满"); });
		a.findViewById(R.id.tv_actionbar_menu).performClick();
		idleUntil(() -> "提交失败，请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		// When the photo upload fails the complaint command 30004 is never called.
		assertEquals(0, calls(30004));
		server.routes.put("UploadInfo.ashx", upload);

		a.findViewById(R.id.tv_actionbar_menu).performClick();
		idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject post = server.store.list("complaints").get(0).getAsJsonObject();
		// The first department and first type chosen above reach the stored complaint with the
		// title, and the kept photo's name points to a non-empty file under files/info/.
		assertEquals("30000000-0000-0000-0000-000000000021", post.get("deptModelOid").getAsString());
		assertEquals("投诉", post.get("postType").getAsString());
		assertEquals("社保卡补办慢", post.get("postZT").getAsString());
		String pic = post.getAsJsonArray("pics").get(0).getAsString();
		assertTrue(server.store.files.get("files/info/" + pic + ".jpg").length > 0);

		a.findViewById(R.id.iv_actionbar_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void shortMobileAndEmptyTitleAreRefused() throws Exception {
		RebellionActivity a = open();
		pick(a, R.id.item_type, 1);
		type(a, R.id.txt_Name, "李四");
		// Ten digits breaks the 11-digit rule; the title check is reached only once the mobile
		// passes, so each error toasts in turn.
		type(a, R.id.txt_Num, "1380013800");
		View submit = a.findViewById(R.id.tv_actionbar_menu);
		submit.performClick();
		assertEquals("报料人联系手机不能为空，且长度必须为11位数字", ShadowToast.getTextOfLatestToast());
		type(a, R.id.txt_Num, "13800138001");
		submit.performClick();
		assertEquals("报料主题不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refusal sent the complaint command.
		assertFalse(server.log.toString().contains("cmd 30004"));
	}
}
