/*
 * Date and storage helpers built on Date, Calendar and SimpleDateFormat.
 */
package com.solrovel.helper;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//系统工具类
public class SysTools {

	//当前系统时间 yyyy-MM-dd HH:mm:ss
	public static String getSysDate() {
		return formatString(GetNowDate(), "yyyy-MM-dd HH:mm:ss");
	}

	public static Date GetNowDate() {
		return new Date();
	}

	public static Date AddMonth(Date date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar clamps the day, so day 31 plus one month that lands in a 30-day month becomes
		// day 30.
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}

	public static String formatString(Date date, String pattern) {
		// Creates a new formatter on each call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
