/*
 * Launches the splash and welcome screens under Robolectric and prints what each one shows. show
 * first runs the main looper, with a 20 ms pause between passes, until an alert dialog appears or
 * 150 passes have gone by. It then prints the activity's visible texts, and the dialog's texts if
 * there is one, and renders the decor view at 480 by 800 into target/start-<name>.png. print walks
 * the view tree depth-first and labels each text by its resource entry name.
 */
package com.obribex;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovel.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the backend stand-in, launches each launcher activity under Robolectric with the
 * real application class, prints the texts the screen shows by view id and writes a PNG of it under target/.
 * Run with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTest {

	@Test
	public void splash() throws Exception {
		show(Robolectric.buildActivity(SplashActivity.class).setup().get(), "splash");
	}

	@Test
	public void welcome() throws Exception {
		show(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), "welcome");
	}

	private void show(Activity activity, String name) throws Exception {
		// Background work gets about three seconds (150 passes of 20 ms) to raise a dialog; a
		// screen that never shows one uses up the whole wait.
		for (int i = 0; i < 150 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
		View root = activity.getWindow().getDecorView();
		print(root);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("   dialog:");
			print(dialog.getWindow().getDecorView());
		}
		// Measuring and laying out at exactly 480 by 800 before draw makes the picture match the
		// bitmap, whatever size the window was given.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// The check comes before the recursion, so a hidden view's whole subtree is skipped.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// A view with no id has a negative id, so it prints as a dash instead of being passed
			// to getResourceEntryName.
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
			System.out.println("   " + id + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
