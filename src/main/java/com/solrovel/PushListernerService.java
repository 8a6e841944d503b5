/*
 * Runs one push cycle each time the service is started. If the shared BizGlobal has no system
 * config yet, it first loads one and also stores the device ID, the app version name and number,
 * and the device ID as the client ID. Two background threads then share that state. One polls the
 * server with command 80006, passes any reply to DoCommand and keeps the reply's ResultStr in
 * config field Ext3. The other takes a pending notice from BizPush and posts it through
 * showNotification. Both act only while the config's ReceiveMsg is "1".
 */
package com.solrovel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizPush;
import com.solrovel.biz.BizSystem;
import com.solrovel.entity.NewsEntity;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.main.NewsNormalActivity;

import java.util.ArrayList;

public class PushListernerService extends Service {

	/**
	 * Next notification ID, shared by every instance of the service; showNotification keeps it
	 * within 0 to 9.
	 */
	private static int mNotificationId = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		// No binding is offered; the service runs only through start requests, such as the
		// repeating alarm that RootTimerService schedules.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		final ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final BizGlobal bizglobal = (BizGlobal) getBaseContext()
				.getApplicationContext();

		// Setup runs only while no config is loaded, so once a load succeeds, later starts go
		// straight to the threads.
		if (bizglobal.getSystemConfig() == null) {
			try {
				bizglobal.setSystemConfig(new BizSystem()
						.GetSystemConfig(getBaseContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			TelephonyManager telephonemanage = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			bizglobal.setMachineIMEI(telephonemanage.getDeviceId());

			try {
				bizglobal.setAppVersionName(CmdHelper
						.getAppVersionName(getBaseContext()));
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			try {
				bizglobal.setAppNo(CmdHelper.getAppVersionNo(getBaseContext()));
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			bizglobal.setClienId(bizglobal.getMachineIMEI());
		}

		final CmdEntity parm = new CmdEntity();
		parm.ClientId = bizglobal.getClienId();
		parm.TokenId = bizglobal.getTokenId();
		parm.ShouldResult = true;
		parm.CmdType = 8;
		parm.CmdCode = 80006;
		Thread t1 = new Thread() {
			public void run() {

				try {
					parm.CmdCode = 80006;
					// The parameter list is rebuilt on each run, so it carries the device ID and
					// whatever Ext3 holds at the moment of the poll.
					parm.ListParm = new ArrayList<PostParam>();
					// IEMI
					parm.ListParm.add(new PostParam("IEMI", bizglobal
							.getMachineIMEI(), "A01"));
					// 版本号
					parm.ListParm.add(new PostParam("ClientVersion", bizglobal
							.getSystemConfig().Ext3, "A01"));
					NetworkInfo info = connectMgr.getActiveNetworkInfo();
					// With no active or usable network the poll is skipped; the notice thread
					// below does not check the network.
					if (info != null && info.isAvailable()) {
						if (bizglobal.getSystemConfig().ReceiveMsg.equals("1")) {
							ResultEntity objEntity = CmdHelper
									.GetPushResult(bizglobal.getSystemConfig()
											.AreaToken, parm, bizglobal
											.getMobileServerIP());
							if (objEntity != null) {
								DoCommand(objEntity);
								// Ext3 is sent as ClientVersion on the next poll, so if Ext3 holds
								// "A" and the server answers "B", the following start sends "B".
								bizglobal.getSystemConfig().Ext3 = objEntity.ResultStr;
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		t1.start();

		Thread t2 = new Thread() {
			public void run() {

				try {

					if (bizglobal.getSystemConfig().ReceiveMsg.equals("1")) {
						NewsEntity objEntity = BizPush
								.GetShowNoticeMessage(getBaseContext());
						if (objEntity != null) {
							Intent notificationIntent;
							// IncludeVideo 4 opens ShowTaskActivity with the entity as JSON and
							// its ID under both PushOid and NewsOid; any other value opens
							// NewsNormalActivity with its standard bundle.
							if (objEntity.IncludeVideo == 4) {
								notificationIntent = new Intent(
										getBaseContext(), ShowTaskActivity.class);
								notificationIntent.putExtra("PushOid",
										objEntity.NewsId);
								notificationIntent.putExtra("FromPush", "1");
								notificationIntent.putExtra("ListNews",
										JsonHelper.toJSON(objEntity));
								notificationIntent.putExtra("NewsType", "2");
								notificationIntent.putExtra("NewsModelType", 2);
								notificationIntent.putExtra("showType",
										String.valueOf(objEntity.IncludeVideo));
								notificationIntent.putExtra("NewsOid",
										objEntity.NewsId);
								notificationIntent.putExtra("FromMsg", "YES");
							}
							else {
								notificationIntent = new Intent(
										getBaseContext(), NewsNormalActivity.class);
								// NewsModelType is set on the entity before getBundle receives it.
								objEntity.NewsModelType = "2";
								notificationIntent .putExtras(NewsNormalActivity.getBundle(String.valueOf(objEntity.IncludeVideo),objEntity, true));
							}
							// A unique data URI per notification stops the intents from comparing
							// equal, so FLAG_UPDATE_CURRENT with request code 0 doesn't overwrite
							// the extras of a notification still on screen.
							notificationIntent.setData(Uri.parse("custom://"
									+ System.currentTimeMillis()));
							showNotification(getBaseContext(),
									objEntity.NewsTitle,
									objEntity.NewsTopContent, notificationIntent);
							// Runs only after the notification is posted; if building or posting
							// throws, the catch below skips this call.
							BizPush.SetPushMsgShown(getBaseContext(),
									objEntity.NewsId);
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		t2.start();

		// Both threads are waited for off the main thread, so onStart does not wait for the network.
		new Thread() {
			public void run() {
				try {
					t1.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					t2.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		super.onStart(intent, startId);
	}

	/**
	 * Acts on the command code of a poll reply: 81002 answers with command 80004 carrying the
	 * device ID and a fixed address text and ignores that request's result, 81003 hands the reply
	 * to BizPush.SavePushInfo, and any other code does nothing.
	 */
	private void DoCommand(ResultEntity objEntity) {

		switch (objEntity.CmdCode) {

		case 81002: {
			CmdEntity cmd = new CmdEntity();
			BizGlobal bizglobal = (BizGlobal) getBaseContext()
					.getApplicationContext();
			cmd.ClientId = bizglobal.getClienId();
			cmd.TokenId = bizglobal.getTokenId();
			cmd.ShouldResult = true;
			cmd.CmdType = 8;
			cmd.CmdCode = 80004;
			cmd.ListParm = new ArrayList<PostParam>();
			String strAddr = "位置信息";
			cmd.ListParm.add(new PostParam("IEMI", bizglobal.getMachineIMEI(),
					"A01")); // 机器号
			cmd.ListParm.add(new PostParam("Addr", strAddr, "A01")); // 位置信息
			CmdHelper.GetPushResult(bizglobal.getSystemConfig()
					.AreaToken, cmd, bizglobal.getMobileServerIP());
		}
			break;
		case 81003: {
			BizPush.SavePushInfo(getBaseContext(), objEntity);
		}
			break;
		}

	}

	// 通知通知函数
	private void showNotification(Context context, String Title, String Msg,
			Intent notificationIntent) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// This legacy Notification only collects the icon, defaults and LED settings; the Builder
		// below copies them into the object that is actually posted.
		Notification notification = new Notification(R.drawable.icon, // 将要显示的图标
				Msg, // 状态栏的标题
				System.currentTimeMillis());// 发生时间

		// 点击后消失、闪光
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// 设置提醒的方式：默认声音、震动
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		// 要触发的事件
		CharSequence contentTitle = Title; // 下拉时显示的标题
		CharSequence contentText = Msg; // 下拉时显示的内容
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(context).setSmallIcon(notification.icon).setTicker(Msg).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentItent).setAutoCancel(true).setDefaults(notification.defaults)
				.setLights(notification.ledARGB, notification.ledOnMS, 0).getNotification();

		// IDs cycle through 0 to 9: after ID 9 is posted the counter reads 10, so the next call
		// resets it and posts as 0, replacing that notification if it is still shown.
		if (mNotificationId == 10)
			mNotificationId = 0;
		notificationManager.notify(mNotificationId++, notification);
	}

}
