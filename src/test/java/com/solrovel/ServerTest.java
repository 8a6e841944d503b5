package com.solrovel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solrovel.biz.BizGlobal;
import com.solrovel.config.Config;
import com.solrovel.connection.ConnectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base for tests against the backend stand-in: starts it on a free port and points the app at it (server_base). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	static {
		// As on Android, URL.getContent() of an image is its stream (the JDK would give an ImageProducer).
		try {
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
		server = StubServer.start(0);
		app = (BizGlobal) RuntimeEnvironment.getApplication();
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
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
