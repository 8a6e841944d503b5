/*
 * Tests the online interview screen for news NEWS, opened with the URL CmdHelper builds for
 * category "2". Without a user id the reply bar stays hidden after command 20019. With a user id,
 * text and picture replies each send command 20020. The picture is then stored under
 * OSSService.ROOT and served back in the interview page, newest first, and the share menu wraps a
 * send intent in a chooser.
 */
package com.solrovel.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.alibaba.sdk.android.oss.OSSService;
import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.helper.CmdHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsOnlineActivityTest extends ServerTest {
	private static final String NEWS = "20000000-0000-0000-0000-000000000203";

	private NewsOnlineActivity open() {
		return open(NewsOnlineActivity.class, new Intent().putExtras(NewsOnlineActivity.getBundle(NEWS, CmdHelper.getNewsUrl(app, NEWS, "2"), null, "在线访谈")));
	}

	@Test
	public void noReplyBarWithoutSignIn() throws Exception {
		NewsOnlineActivity a = open();
		idleUntil(() -> server.log.contains("cmd 20019 {}"));
		// The sleep and idle give the 20019 response time to reach the screen, so the GONE check
		// is not made too early.
		Thread.sleep(300);
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.ll_send_message_bar).getVisibility());
		assertTrue(shadowOf(a.<android.webkit.WebView>findViewById(R.id.wv_web_main)).getLastLoadedUrl().contains("NewsView.aspx"));
	}

	@Test
	public void textAndPictureRepliesAndShare() throws Exception {
		app.setUserOid("60000000-0000-0000-0000-000000000001");
		NewsOnlineActivity a = open();
		View bar = a.findViewById(R.id.ll_send_message_bar);
		idleUntil(() -> bar.getVisibility() == View.VISIBLE);

		EditText input = a.findViewById(R.id.et_message_input);
		a.findViewById(R.id.tv_message_send).performClick();
		// Sending empty input only sets an error on the field; no 20020 request is sent.
		assertEquals(a.getString(R.string.input_empty), String.valueOf(input.getError()));
		assertEquals(0, calls(20020));

		input.setText("请问新线路何时开通？");
		a.findViewById(R.id.tv_message_send).performClick();
		idleUntil(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful post clears the input.
		assertEquals("", input.getText().toString());
		assertTrue(server.log.contains("cmd 20020 {NewsOid=" + NEWS + ", PostType=1, PostValue=请问新线路何时开通？}"));

		// 从相册选图：应用去掉 "file:///" 后按相对路径（设备上相对 "/"）读图，这里相对测试的工作目录
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pic = picture();
		a.findViewById(R.id.iv_message_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.parse("file:///" + Paths.get("").toAbsolutePath().relativize(pic.toPath()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Two 20020 calls are expected by now: the text reply and the picture reply.
		idleUntil(() -> calls(20020) == 2 && "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		String line = logged("PostType=2");
		// PostValue is an eight-digit folder, a slash, a 36-character id and ".png". The match is
		// reused below to find the stored file and the image in the page.
		Matcher m = Pattern.compile("PostValue=(\\d{8}/[0-9a-f-]{36}\\.png)\\}").matcher(line);
		assertTrue(line, m.find());
		File stored = new File(OSSService.ROOT, "football-hz/" + m.group(1));
		assertTrue(stored.length() > 0);
		// The latest dialog must no longer be showing once the upload has succeeded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 访谈页列出两条提问，新的在前：图片（可取）、文字
		String page = fetch(shadowOf(a.<android.webkit.WebView>findViewById(R.id.wv_web_main)).getLastLoadedUrl());
		Matcher img = Pattern.compile("<img src=\"([^\"]*oss/football-hz/" + m.group(1) + ")\"").matcher(page);
		// The image must appear before the line of the text reply, which proves newest-first
		// order.
		assertTrue(page, img.find() && img.start() < page.indexOf("张三：请问新线路何时开通？"));
		try (InputStream in = new URL(img.group(1)).openStream()) {
			// The bytes served at the image URL must equal the stored file.
			assertArrayEquals(Files.readAllBytes(stored.toPath()), in.readAllBytes());
		}

		shadowOf(a).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The text of the send intent starts with online_share formatted with the screen's title.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.online_share, "在线访谈")));
	}
}
