package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK framework: nothing to start or stop. The app shares through
 * Android's own share chooser.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
