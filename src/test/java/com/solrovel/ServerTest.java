/*
 * Gives each test its own StubServer and points the app at it through the server_base preference
 * before any screen opens. The helpers open activities, run the main looper until asynchronous
 * replies land, and read views, started intents and toasts. They also fill the app's caches or
 * login state by issuing the screens' own commands synchronously. Checks on the server read its
 * log while holding the log's lock.
 */
package com.solrovel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obribex.WelcomeActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.biz.BizZW;
import com.solrovel.config.Config;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.controls.PullDownView;
import com.solrovel.entity.UserInfo;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base for tests against the backend stand-in: starts it on a free port and points the app at it (server_base); shared steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	static {
		// As on Android, URL.getContent() of an image is its stream (the JDK would give an ImageProducer).
		try {
			// A content handler factory can be set only once per JVM, and a second call throws an
			// Error. The empty catch lets the class load again. Returning null for non-image types
			// leaves the JDK's own handlers in place.
			URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	protected StubServer server;
	protected BizGlobal app;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes a free port, and baseUrl reports the one chosen.
		server = StubServer.start(0);
		app = (BizGlobal) RuntimeEnvironment.getApplication();
		// commit writes the value synchronously, so it is stored before the first request reads
		// server_base.
		app.getSharedPreferences(Config.PREFERENCES_CONFIG, Context.MODE_PRIVATE).edit()
				.putString(Config.KEY_SERVER_BASE, server.baseUrl()).commit();
		// ConnectHelper keeps the first test's application in a static field; bind it to this test's one.
		Field f = ConnectHelper.class.getDeclaredField("sConnectHelper");
		f.setAccessible(true);
		f.set(null, null);
		ConnectHelper.getInstance(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (where AsyncTask results arrive) until done is true; fails after 10 s. */
	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The 10 s deadline is wall-clock time. Each round idles the looper, then sleeps 10 ms so
		// background threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			Thread.sleep(10);
		}
	}

	protected static void idle() {
		// Runs only tasks that are already due. Delayed ones need idleFor with a duration, as the
		// timer tests use.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup drives the activity through create, start, resume and visible, so its views and
		// first requests exist on return.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static MainActivity main(int tab) {
		return open(MainActivity.class, new Intent().putExtras(MainActivity.getBundle(tab)));
	}

	/** Pulls an older-flow list down to refresh while the server can't be reached, until the refresh ends. */
	protected void refreshOffline(PullDownView p) throws InterruptedException {
		// Port 1 on loopback refuses connections, so the refresh fails quickly.
		app.getSharedPreferences(Config.PREFERENCES_CONFIG, Context.MODE_PRIVATE).edit().putString(Config.KEY_SERVER_BASE, "http://127.0.0.1:1/").commit();
		// A down event followed by a 500-pixel move drags the list far enough to show the refresh
		// header, its first child. The wait then lasts until that header hides after the failed
		// request.
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 500, 0));
		org.junit.Assert.assertEquals(View.VISIBLE, p.getChildAt(0).getVisibility());
		idleUntil(() -> p.getChildAt(0).getVisibility() == View.GONE);
		// server_base is restored so later steps in the test reach the server again.
		app.getSharedPreferences(Config.PREFERENCES_CONFIG, Context.MODE_PRIVATE).edit().putString(Config.KEY_SERVER_BASE, server.baseUrl()).commit();
	}

	/** The welcome screen, until it has cached the news columns and government units. */
	protected void startAtWelcome() throws InterruptedException {
		open(WelcomeActivity.class, null);
		idleUntil(() -> BizNews.getNewsModel(app, false, 1).size() == 4 && !BizZW.GetZWModel(app, "30000000-0000-0000-0000-000000000001").isEmpty());
	}

	/** The government units as the start screens cache them (30001). */
	@SuppressWarnings("unchecked")
	protected void cacheUnits() {
		// Issues the units command synchronously, as cacheColumns does for columns. The cast
		// assumes the result list holds ZWModelEntity entries.
		BizZW.SaveZWModel((List<ZWModelEntity>) CmdHelper.GetResult(BizZW.GetZWModelCmd(app), app).resultList, app, "");
	}

	/** Logs in through 19004 and stores the user as LoginActivity does. */
	protected UserInfo logIn(String mobile, String password) throws Exception {
		CmdEntity cmd = BizUser.getCmdEntity(app, 19004);
		cmd.ListParm.add(new PostParam("MobileNumber", mobile, "A01"));
		cmd.ListParm.add(new PostParam("Password", password, "A01"));
		ResultEntity r = CmdHelper.GetResult(cmd, app).resultEntity;
		// On an error result, the server's text becomes the failure message.
		if (r.isError) throw new AssertionError(r.ResultStr);
		// The success payload is encrypted. It is decrypted and parsed, then stored and marked as
		// the logged-in user, as the login screen would do.
		UserInfo u = JsonHelper.parseObject(SymmetricMethod.decryptString(r.ResultStr), UserInfo.class);
		remember(u);
		app.setUserOid(u.UserId);
		app.setIsLogin(true);
		return u;
	}

	/** The stored user, registered and with auto-login in the config. */
	protected void remember(UserInfo u) {
		BizUser.SaveUserInfo(app, u);
		BizSystem.SetUserReged(app);
		BizSystem.SetAutoLog(app, "1");
		// The system config is rebuilt from what was just stored, so the app sees the auto-login
		// flag without a restart.
		app.setSystemConfig(new BizSystem().GetSystemConfig(app));
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		// Reads from the decor view so ids anywhere in the activity's window are found.
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The class of the screen a started next, or the latest toast when it started none. */
	protected static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue, so each call reports the next
		// unseen start. When no screen starts, the latest toast text is returned, which may be
		// from an earlier step.
		return i == null ? ShadowToast.getTextOfLatestToast() : i.getComponent().getClassName();
	}

	protected static String opens(Activity a, int id) {
		a.findViewById(id).performClick();
		return started(a);
	}

	/** The first server log line containing part, or null. */
	protected String logged(String part) {
		synchronized (server.log) {
			// Returns the first match in log order, so later matching lines are never returned.
			for (String line : server.log) if (line.contains(part)) return line;
		}
		return null;
	}

	protected long calls(int code) {
		synchronized (server.log) {
			// The space after the code keeps, for example, 3000 from matching lines of 30008.
			return server.log.stream().filter(l -> l.startsWith("cmd " + code + " ")).count();
		}
	}

	protected static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body and decodes it as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A picture file (a copy of one the server serves). */
	protected static File picture() throws IOException {
		// The copy is deleted when the JVM exits, so callers may pass it on or change it freely.
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		Files.copy(Paths.get("stubs/server/files/images/news/pic-red.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** News rows of a column's list (header views left out). */
	protected static int rows(PullToRefreshListView list) {
		// Only header views are taken off the count, so any footer views are still included.
		return list.getRefreshableView().getCount() - list.getRefreshableView().getHeaderViewsCount();
	}
}
