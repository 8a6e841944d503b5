/*
 * Reads and writes the app's settings in the config SharedPreferences file, and supplies the
 * storage helpers the other Biz classes build on. Every write goes through put, which stores one
 * string and commits at once. save turns lists and objects into JSON, and loadList reads them
 * back. GetSystemConfig fills the public fields from the same keys, so a setter's new value
 * reaches those fields only when GetSystemConfig runs again.
 */
package com.solrovel.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrovel.config.Config;
import com.solrovel.helper.CmdEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统配置（存于 config SharedPreferences，键名同字段名），以及各 Biz 类共用的本地存储。
 */
public class BizSystem {
	public String AreaToken;
	public String Ext1 = "";//首页背景图片地址
	public String Ext3 = "";//推送版本
	public String IsReg;
	public String isAutoLog;
	public String IsShowPic;
	public String ReceiveMsg;

	/**
	 * Gson type token for ArrayList<String>; a plain class literal would lose the element type.
	 */
	private static final Type STRING_LIST = new TypeToken<ArrayList<String>>(){}.getType();

	//从本地配置读取系统配置
	public BizSystem GetSystemConfig(Context context) {
		SharedPreferences sp = prefs(context);
		// Missing keys fall back to defaults: IsReg and isAutoLog to "0", IsShowPic and ReceiveMsg
		// to "1". Ext1 and Ext3 are not read here and keep their initial values.
		AreaToken = sp.getString("AreaToken", "YOUR_AREA_TOKEN");
		IsReg = sp.getString("IsReg", "0");
		isAutoLog = sp.getString("isAutoLog", "0");
		IsShowPic = sp.getString("IsShowPic", "1");
		ReceiveMsg = sp.getString("ReceiveMsg", "1");
		return this;
	}

	public static void SetSystemAreaToken(String token, Context context) {
		put(context, "AreaToken", token);
	}

	public static void SetAutoLog(Context context, String isAutoLog) {
		put(context, "isAutoLog", isAutoLog);
	}

	public static void SetUserReged(Context context) {
		put(context, "IsReg", "1");
	}

	public static void SetSystemisShowPic(Context context, String isShowPic) {
		put(context, "IsShowPic", isShowPic);
	}

	public static void SetSystemisReceiveMsg(Context context, String receiveMsg) {
		put(context, "ReceiveMsg", receiveMsg);
	}

	//本地保存的广告图片路径
	public static List<String> GetADPics(Context context) {
		return loadList(context, "ad_pics", STRING_LIST);
	}

	//DownAdService 下载广告图片后保存其本地路径
	public static void SaveADPics(Context context, List<String> paths) {
		save(context, "ad_pics", paths);
	}

	// 10004 无参数；回复 ResultStr 明文 "图片地址,图片地址…"（绝对地址），没有广告时为 ""
	public static CmdEntity GetADPicsCmd(Context context) {
		return BizUser.cmd(context, 10004);
	}

	// 10002 无参数；回复 ResultStr 明文 "图片地址[,网页地址[,栏目Oid[,浏览器地址]]]"
	public static CmdEntity GetSystemBgCmd(Context context) {
		return BizUser.cmd(context, 10002);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Config.PREFERENCES_CONFIG, Context.MODE_PRIVATE);
	}

	static void put(Context context, String key, String value) {
		// commit writes synchronously before returning, and its success flag is ignored.
		prefs(context).edit().putString(key, value).commit();
	}

	static void save(Context context, String key, Object value) {
		put(context, key, new Gson().toJson(value));
	}

	//读取以 JSON 保存的列表，没有时返回空列表
	static <T> ArrayList<T> loadList(Context context, String key, Type type) {
		String json = prefs(context).getString(key, null);
		// A missing key and a stored JSON null both end in an empty list; malformed JSON makes
		// Gson throw.
		ArrayList<T> ls = json == null ? null : new Gson().<ArrayList<T>>fromJson(json, type);
		return ls == null ? new ArrayList<T>() : ls;
	}

	//把列表中 from 位置的项移到 to 位置（排序）
	static <T> void move(List<T> ls, int from, int to) {
		T obj = ls.remove(from);
		// Clamping to the shrunk size lets a too-large target land at the end: moving index 0 of
		// [a,b,c,d] to 3 or to 10 gives [b,c,d,a]. A negative to throws.
		ls.add(Math.min(to, ls.size()), obj);
	}
}
