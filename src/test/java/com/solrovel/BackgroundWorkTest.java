/*
 * Exercises the app's background services and the upload screen against the test server. start
 * takes a service through its create and start-command steps. runPoll times one push-service start
 * and then waits for that service's worker threads to end, so each poll has finished before the
 * next one begins. The polling test reaches PushListernerService the way the app does, through the
 * intent saved in the alarm that RootTimerService schedules. Downloads are checked byte for byte
 * against the files under stubs/server, which served reads.
 */
package com.solrovel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.solrovel.biz.BizPush;
import com.solrovel.biz.BizSystem;
import com.solrovel.helper.AsyncUpload;
import com.solrovel.helper.UpdateService;
import com.solrovel.main.NewsNormalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Issue 9: push polling, ad pictures, app update, upload screen. */
public class BackgroundWorkTest extends ServerTest {

	/**
	 * Delivers one start command (flags 0, start id 1) and returns the live instance, so a test
	 * can later check whether the service stopped itself.
	 */
	private <T extends Service> T start(Class<T> c, Intent intent) {
		return Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
	}

	/** Starts the push service, waits until its threads are done and answers how long the start took (ms). */
	private long runPoll(Intent intent) throws InterruptedException {
		long begun = System.currentTimeMillis();
		start(PushListernerService.class, intent);
		long took = System.currentTimeMillis() - begun;
		// Only threads whose own class is nested in PushListernerService match the name prefix; a
		// plain Thread running one of its Runnables would not be waited for.
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(PushListernerService.class.getName())));
		return took;
	}

	private static byte[] served(String path) throws Exception {
		// The path is relative to the working directory, so tests must run from the project root.
		return Files.readAllBytes(new File("stubs/server/" + path).toPath());
	}

	@Test
	public void timerStartsPollingThatStoresMessagesAndNotifiesEachOnce() throws Exception {
		start(RootTimerService.class, new Intent("com.solrovel.RootTimerService"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Either a 30 s or a 5 min repeat interval is accepted.
		assertTrue(alarm.getIntervalMs() == 30000 || alarm.getIntervalMs() == 300000);
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PushListernerService.class.getName(), poll.getComponent().getClassName());

		// Run 1 stores both messages (its notice thread may run before they arrive); each run shows at most one.
		// The server is slow; the service's start does not wait for it.
		StubServer.Command slow = server.commands.get(80006);
		// Wraps the existing handler in a 2 s delay. Each poll start must still return within 1.5
		// s, which shows the request runs off the starting thread.
		server.commands.put(80006, c -> { Thread.sleep(2000); slow.run(c); });
		// Three runs are needed because each run shows at most one notification and two messages
		// are waiting.
		for (int i = 0; i < 3; i++) assertTrue(runPoll(poll) < 1500);
		Map<String, Intent> shown = new HashMap<String, Intent>();
		// Maps each notification's title to the intent its tap would start.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			shown.put(n.extras.getString(Notification.EXTRA_TITLE), shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(2, shown.size());
		// The news message opens the article screen on the push page.
		NewsNormalActivity page = open(NewsNormalActivity.class, shown.get("暴雨蓝色预警"));
		String url = shadowOf(((PullToRefreshWebView) page.findViewById(R.id.wv_news)).getRefreshableView()).getLastLoadedUrl();
		// The push page URL is the mobile server address plus PushView.aspx with the message id as
		// P; fetching it must return the message body.
		assertEquals(app.getMobileServerIP() + "PushView.aspx?P=50000000-0000-0000-0000-000000000001", url);
		assertTrue(fetch(url).contains("请减少外出"));
		Intent task = shown.get("新任务：走访辖区商户");
		assertEquals(ShowTaskActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("50000000-0000-0000-0000-000000000002", task.getStringExtra("PushOid"));
		assertNull(BizPush.GetShowNoticeMessage(app));
		// Run 2 had nothing new: the server asked for the address (81002) and the app sent it (80004).
		assertTrue(calls(80004) > 0);
	}

	@Test
	public void messagesSwitchedOffMeansNoPoll() throws Exception {
		// The stored switch is read back into app's config, because the service's behaviour is
		// checked through app.
		BizSystem.SetSystemisReceiveMsg(app, "0");
		app.setSystemConfig(new BizSystem().GetSystemConfig(app));
		runPoll(new Intent(app, PushListernerService.class));
		// No call counted under 80006 and no notification means the service ended without polling.
		assertEquals(0, calls(80006));
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void adServiceStoresTheListedPictures() throws Exception {
		DownAdService s = start(DownAdService.class, new Intent(app, DownAdService.class));
		// The downloads count as done once the service has called stopSelf.
		idleUntil(() -> shadowOf(s).isStoppedBySelf());
		List<String> pics = BizSystem.GetADPics(app);
		assertEquals(2, pics.size());
		// The stored paths follow the order of the listed pictures, one file each.
		assertArrayEquals(served("files/images/ad/ad-1.png"), Files.readAllBytes(new File(pics.get(0)).toPath()));
		assertArrayEquals(served("files/images/ad/ad-2.png"), Files.readAllBytes(new File(pics.get(1)).toPath()));
	}

	@Test
	public void updateDownloadsThePackageAndOffersInstall() throws Exception {
		UpdateService s = start(UpdateService.class, new Intent(app, UpdateService.class).putExtra("DownFileUrl", "files/app.apk"));
		idleUntil(() -> shadowOf(s).isStoppedBySelf());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// FLAG_ACTIVITY_NEW_TASK is required because the install screen is started from a service
		// context, not from an activity.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertArrayEquals(served("files/app.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateWithFailingUrlSaysSo() throws Exception {
		UpdateService s = start(UpdateService.class, new Intent(app, UpdateService.class).putExtra("DownFileUrl", "files/none.apk"));
		idleUntil(() -> shadowOf(s).isStoppedBySelf());
		// When the download fails, the user gets a toast and no install screen is started.
		assertEquals("下载更新失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void uploadScreenSendsTheFileAndReports() throws Exception {
		// The content is written as UTF-8 bytes, so the stored upload can be compared with it
		// exactly.
		File f = new File(app.getCacheDir(), "report.txt");
		Files.write(f.toPath(), "现场照片说明".getBytes("UTF-8"));
		AsyncUpload a = open(AsyncUpload.class, new Intent()
				.putExtra("FileNameList", f.getPath()).putExtra("UpLoadUrl", server.baseUrl() + "NewAPI/Upload.ashx"));
		// The status label shows the same finished text for success and failure; only the dialog
		// message tells which one happened.
		idleUntil(() -> "上传完毕！".equals(text(a, R.id.textView1)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上传成功！", shadowOf(d).getMessage());
		// The server stores the upload under files/upload/ with the file's own name.
		assertArrayEquals(Files.readAllBytes(f.toPath()), server.store.files.get("files/upload/report.txt"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(a::isFinishing);

		// 文件不在、地址写错：都报上传失败
		String[][] bad = { { f.getPath() + ".none", "NewAPI/Upload.ashx" }, { f.getPath(), "NewAPI/Uplaod.ashx" } };
		for (String[] b : bad) {
			AsyncUpload u = open(AsyncUpload.class, new Intent().putExtra("FileNameList", b[0]).putExtra("UpLoadUrl", server.baseUrl() + b[1]));
			idleUntil(() -> "上传完毕！".equals(text(u, R.id.textView1)));
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("上传失败"));
		}
	}
}
