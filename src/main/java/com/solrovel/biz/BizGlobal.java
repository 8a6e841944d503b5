/*
 * Application object holding process-wide state: login flag, user id, device id, token, version
 * and the current system config. It also chooses the server address and offers a share helper.
 * onCreate fills the device and version fields once at process start; the login fields start empty
 * and are set by screens such as the login screen.
 */
package com.solrovel.biz;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solrovel.config.Config;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.helper.CmdHelper;

import java.io.File;

/**
 * 应用全局状态（登录、用户、设备、令牌、系统配置）与服务器地址。
 */
public class BizGlobal extends Application {
	private BizSystem SystemConfig;
	private boolean IsLogin;
	private String UserOid;
	private String ClienId;
	private String TokenId;
	private String MachineIMEI;
	private String AppVersionName;//版本名称
	private int AppNo;//版本号
	private String FromInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialized first, so any screen can use ImageLoader.getInstance() without its own
		// setup.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		//定位监听需在主线程创建
		ConnectHelper.getInstance(this);
		setSystemConfig(new BizSystem().GetSystemConfig(this));
		String deviceId = null;
		try {
			// Reading the device id needs the phone permission. A SecurityException or a null id
			// falls back to ANDROID_ID.
			deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The same id serves as both machine id and client id.
		setMachineIMEI(deviceId);
		setClienId(deviceId);
		try {
			// A missing package info leaves the version name null and the version number 0.
			setAppVersionName(CmdHelper.getAppVersionName(this));
			setAppNo(CmdHelper.getAppVersionNo(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	//接口地址：设置了 server_base 时用它，否则用默认地址
	public String getServerIP() {
		String base = BizSystem.prefs(this).getString(Config.KEY_SERVER_BASE, null);
		// The saved base needs a trailing slash: a base ending in /api/ gives /api/NewAPI/. An
		// empty or missing value uses the default.
		return TextUtils.isEmpty(base) ? ConnectHelper.NORMAL_NEW_SERVICE : base + "NewAPI/";
	}

	//手机网页与推送地址
	public String getMobileServerIP() {
		String base = BizSystem.prefs(this).getString(Config.KEY_SERVER_BASE, null);
		// Uses the same base as getServerIP with a different suffix, so changing server_base moves
		// both addresses.
		return TextUtils.isEmpty(base) ? ConnectHelper.NORMAL_SERVICE : base + "NewGyDataService/";
	}

	//用系统分享选择器分享文字，有本地图片时分享图片
	public void share(String title, String text, String imagePath, String imageUrl, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The url is appended after a space unless it is null or already inside the text. text
		// itself must not be null.
		intent.putExtra(Intent.EXTRA_TEXT, url == null || text.contains(url) ? text : text + " " + url);
		if (imagePath != null) {
			intent.setType("image/*");
			// Uri.fromFile needs a readable local file path.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, title);
		// Needed because the chooser starts from the application context, which has no activity
		// task.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(chooser);
	}

	public BizSystem getSystemConfig() {
		return SystemConfig;
	}

	public void setSystemConfig(BizSystem systemConfig) {
		SystemConfig = systemConfig;
	}

	public boolean getIsLogin() {
		return IsLogin;
	}

	public void setIsLogin(boolean isLogin) {
		IsLogin = isLogin;
	}

	public String getUserOid() {
		return UserOid;
	}

	public void setUserOid(String userOid) {
		UserOid = userOid;
	}

	public String getClienId() {
		return ClienId;
	}

	public void setClienId(String clienId) {
		ClienId = clienId;
	}

	public String getTokenId() {
		return TokenId;
	}

	public void setTokenId(String tokenId) {
		TokenId = tokenId;
	}

	public String getMachineIMEI() {
		return MachineIMEI;
	}

	public void setMachineIMEI(String machineIMEI) {
		MachineIMEI = machineIMEI;
	}

	public String getAppVersionName() {
		return AppVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		AppVersionName = appVersionName;
	}

	public int getAppNo() {
		return AppNo;
	}

	public void setAppNo(int appNo) {
		AppNo = appNo;
	}

	public void setFromInfo(String fromInfo) {
		FromInfo = fromInfo;
	}
}
