/*
 * Handles push broadcasts from the JPush library. When a registration ID arrives, it sends command
 * 19001 to the server with device details and that ID through the shared ConnectHelper. When a
 * custom message arrives, its extra JSON is parsed into a PushObj. A reply code of "10001" then
 * logs the user out in the BizGlobal application object and shows the message text as a toast.
 */
package com.solrovel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.entity.PushObj;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.utils.LogUtils;
import com.solrovel.view.SimpleToast;

public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		LogUtils.printDebug(context, "onReceive - " + intent.getAction());

		// Calling equals on the constant keeps a null action from throwing; such an intent matches
		// neither branch.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtils.printDebug(context, "Registration Id: " + regId);

			registerJPushId(context, regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String jsonResult = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// A null or empty extra payload ends handling before any parsing.
			if (TextUtils.isEmpty(jsonResult)) return;

			PushObj pushObj = ConnectHelper.getInstance(context.getApplicationContext()).getData(jsonResult, PushObj.class);
			if (null == pushObj) return;

			// TextUtils.equals returns false for a null ReplyCode, so only an exact "10001" forces
			// logout.
			if (TextUtils.equals("10001", pushObj.ReplyCode)) {
				//		Please login again!
				clearLoginState(context);

				String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				if (!TextUtils.isEmpty(message)) {
					SimpleToast.showToast(context, message);
				}
			}
		}
	}

	/**
	 * Clear the login state to logout. Please login again!
	 *
	 * @param context
	 */
	private void clearLoginState(Context context) {
		BizGlobal bizGlobal = (BizGlobal) context.getApplicationContext();

		// Auto-login is turned off as well as the in-memory flag, so the next launch does not sign
		// in again.
		BizSystem.SetAutoLog(context, "0");
		bizGlobal.setIsLogin(false);
	}

	/**
	 * Register the JPushId
	 *
	 * @param context
	 * @param regId
	 */
	private void registerJPushId(final Context context, String regId) {
		BizGlobal bizGlobal = (BizGlobal) context.getApplicationContext();
		CmdEntity cmdEntity = BizUser.getCmdEntity((BizGlobal) context.getApplicationContext(), 19001);
		cmdEntity.ListParm.add(new PostParam("deviceId", bizGlobal.getMachineIMEI(), "A01"));
		// If the version lookup fails, the versionCode parameter is left out and the request is
		// still sent.
		try {
			cmdEntity.ListParm.add(new PostParam("versionCode", CmdHelper.getAppVersionName(context), "A01"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		cmdEntity.ListParm.add(new PostParam("systemName", "android", "A01"));
		cmdEntity.ListParm.add(new PostParam("sdkVersion", Build.VERSION.SDK, "A01"));
		cmdEntity.ListParm.add(new PostParam("regId", regId, "A01"));

		// The callback only logs success.
		ConnectHelper.getInstance(context.getApplicationContext()).requestData(cmdEntity, new ResponseCallback() {
			@Override
			public void onSuccess(String jsonResult) {
				LogUtils.printDebug(context, "Success!");
			}
		});
	}
}
