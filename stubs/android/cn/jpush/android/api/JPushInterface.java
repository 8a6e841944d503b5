/*
 * Stand-in for the JPush push service API (the service is not served here): its intent names,
 * and one registration id per install, kept in the app's preferences and announced once to the
 * app's receiver (ACTION_REGISTRATION_ID) when the app's push start first asks for it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String PREFERENCES = "push_stand_in";
	private static final String KEY_ID = "registration_id";

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_ID, null);
		if (id == null) {
			// The id is made here from a random UUID without dashes (32 hex characters), whereas
			// JPush receives the id from its own service at registration.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_ID, id).commit();
			context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
					.addCategory(context.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, id));
		}
		return id;
	}
}
