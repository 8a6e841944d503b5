package com.solrovel.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.RealResultEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ComplaintTest extends ServerTest {

	@SuppressWarnings("unchecked")
	private RebellionActivity open() {
		RealResultEntity r = CmdHelper.GetResult(BizZW.GetZWModelCmd(app), app);
		BizZW.SaveZWModel((List<ZWModelEntity>) r.resultList, app, r.resultEntity.ResultStr);
		// 首页“投诉”进入 MainActivity 的第 5 项，它打开 RebellionActivity
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtras(MainActivity.getBundle(5))).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RebellionActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RebellionActivity.class, next).setup().get();
	}

	private static void pick(Activity a, int view, int item) {
		a.findViewById(view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static File picture() throws Exception {
		File f = File.createTempFile("pic", ".png");
		Files.copy(Paths.get("stubs/server/files/images/news/pic-red.png"), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void complaintWithPhotoIsStored() throws Exception {
		UserInfo user = new UserInfo();
		user.UserId = "40000000-0000-0000-0000-000000000001";
		user.ExtColumn1 = "张小明";
		user.UserMobile = "13800138000";
		BizUser.SaveUserInfo(app, user);
		BizSystem.SetUserReged(app);
		BizSystem.SetAutoLog(app, "1");
		app.setSystemConfig(new BizSystem().GetSystemConfig(app));
		RebellionActivity a = open();
		assertEquals("张小明", ((EditText) a.findViewById(R.id.txt_Name)).getText().toString());
		assertEquals("13800138000", ((EditText) a.findViewById(R.id.txt_Num)).getText().toString());

		pick(a, R.id.txt_xy, 1);
		pick(a, R.id.item_dept, 0);
		pick(a, R.id.item_type, 0);
		((EditText) a.findViewById(R.id.txt_Title)).setText("社保卡补办慢");
		((EditText) a.findViewById(R.id.txt_Desc)).setText("补办社保卡已过一个月仍未拿到。");

		// 从相册选两张照片，长按删除第一张（拍照在 Robolectric 里要有媒体库来转换 file:// 输出地址，这里不走）
		ShadowActivity sa = shadowOf(a);
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btn_local).performClick();
			sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		}
		LinearLayout images = a.findViewById(R.id.ll_images);
		assertEquals(2, images.getChildCount());
		images.getChildAt(0).performLongClick();
		assertEquals(1, images.getChildCount());

		a.findViewById(R.id.tv_actionbar_menu).performClick();
		idleUntil(() -> "提交成功".equals(toast()));
		JsonObject post = server.store.list("complaints").get(0).getAsJsonObject();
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
		((EditText) a.findViewById(R.id.txt_Name)).setText("李四");
		((EditText) a.findViewById(R.id.txt_Num)).setText("1380013800");
		View submit = a.findViewById(R.id.tv_actionbar_menu);
		submit.performClick();
		assertEquals("报料人联系手机不能为空，且长度必须为11位数字", toast());
		((EditText) a.findViewById(R.id.txt_Num)).setText("13800138001");
		submit.performClick();
		assertEquals("报料主题不能为空", toast());
		assertFalse(server.log.toString().contains("cmd 30004"));
	}
}
