/*
 * Stand-in for the China Mobile analytics agent: analytics are not rebuilt, so init does nothing.
 */
package com.chinaMobile;

import android.content.Context;

public class MobileAgent {
	public static void init(Context context, String appId, String channel) {
	}
}
