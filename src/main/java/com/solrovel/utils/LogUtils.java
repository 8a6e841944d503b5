/*
 * Thin wrappers over android.util.Log that print only while DEBUG is true. The Context overloads
 * use the context's simple class name as the tag.
 */
package com.solrovel.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

	/**
	 * A compile-time constant set to true, so every call below logs. Setting it to false makes all
	 * of them no-ops.
	 */
	public static final boolean DEBUG = true;

	public static void printDebug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void printDebug(Context context, String msg) {
		if (DEBUG) {
			Log.d(context.getClass().getSimpleName(), msg);
		}
	}

	public static void printInfo(Context context, String msg) {
		if (DEBUG) {
			Log.i(context.getClass().getSimpleName(), msg);
		}
	}

	public static void printWarning(Context context, String msg) {
		if (DEBUG) {
			Log.w(context.getClass().getSimpleName(), msg);
		}
	}

	public static void printError(Context context, String msg) {
		if (DEBUG) {
			Log.e(context.getClass().getSimpleName(), msg);
		}
	}

}
