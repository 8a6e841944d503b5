/*
 * Schedules a repeating alarm that starts PushListernerService at once and then every 30 seconds
 * on Wi-Fi, or every 300 seconds on any other network or none; the interval is fixed when this
 * service starts.
 */
package com.solrovel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;

public class RootTimerService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		AlarmManager mgr = (AlarmManager) getBaseContext().getSystemService(
				Context.ALARM_SERVICE);
		Intent plintent = new Intent(getBaseContext(),
				PushListernerService.class); // 推送服务
		plintent.setAction("com.solrovel.PushListernerService");
		// The same component, action and request code give the same PendingIntent each time, so
		// setRepeating replaces the earlier alarm rather than adding another.
		PendingIntent pl = PendingIntent.getService(getBaseContext(), 0,
				plintent, PendingIntent.FLAG_UPDATE_CURRENT);
		long firstime = SystemClock.elapsedRealtime();
		int PollingTime = 30;
		// 根据网络类型决定轮询时间
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
			PollingTime = 30;
		else
			PollingTime = 300;
		// ELAPSED_REALTIME alarms don't wake a sleeping device; they fire when it next wakes.
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME, firstime,
				PollingTime * 1000, pl); // 系统启动开始计时，单位毫秒，30秒/5分钟
	}

}
