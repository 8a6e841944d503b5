/*
 * Wraps a named SharedPreferences file opened in private mode. getInstance builds a new wrapper on
 * every call instead of reusing one.
 */
package com.solrovel.data;

import android.content.Context;
import android.content.SharedPreferences;

//SharedPreferences封装
public class SimpleSharedPreferences {

	private final SharedPreferences mPreferences;

	private SimpleSharedPreferences(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SimpleSharedPreferences getInstance(Context context, String name) {
		return new SimpleSharedPreferences(context, name);
	}
}
