/*
 * Stand-in for the ShareSDK framework: nothing to start or stop. The app shares through
 * Android's own share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
