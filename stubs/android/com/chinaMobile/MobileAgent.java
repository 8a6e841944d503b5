package com.chinaMobile;

import android.content.Context;

/**
 * Stand-in for the China Mobile analytics agent: analytics are not rebuilt, so init does nothing.
 */
public class MobileAgent {
	public static void init(Context context, String appId, String channel) {
	}
}
