/*
 * Formats the current time or a stored timestamp with Android's DateFormat, and turns a
 * "yyyy-MM-dd kk:mm:ss" timestamp into a relative "N days/hours/minutes ago" string taken from
 * string resources. Both parsing methods expect their input in DATE_FORMAT_ALL.
 */
package com.solrovel.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.solrovel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 * 
 */
public class DateFormatUtils {

	/** yyyy-MM-dd kk:mm:ss */
	public static final String DATE_FORMAT_ALL = "yyyy-MM-dd kk:mm:ss";
	/** yyyyMMdd */
	public static final String DATE_FORMAT_SIMPLE = "yyyyMMdd";
	/** HH:mm */
	public static final String TIME_FORMAT_SIMPLE = "HH:mm";
	/**
	 * 获取当前时间*
	 * 
	 * @return CharSequence
	 */
	public static CharSequence getFormatCurrentTime() {
		return DateFormat.format(DATE_FORMAT_ALL, System.currentTimeMillis());
	}

	/**
	 * 获取当前时间*
	 * 
	 * @return CharSequence
	 */
	public static CharSequence getFormatCurrentTime(String format) {
		return DateFormat.format(format, System.currentTimeMillis());
	}
	
	/**
	 * 获取指定格式时间*
	 * 
	 * @return CharSequence
	 */
	public static CharSequence getFormatTime(Context context, String format,String date) {
		CharSequence charSequence = null;

		// The input is always parsed as DATE_FORMAT_ALL, whatever output format is asked for. If
		// it does not match, the stack trace is printed and null is returned.
		SimpleDateFormat sdf=new SimpleDateFormat(DATE_FORMAT_ALL);
		try {
			Date d1=sdf.parse(date);
			charSequence = DateFormat.format(format,d1.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return charSequence;
	}

	/**
	 * 将yyyy-MM-dd kk:mm:ss 转成 XX分钟前*
	 * 
	 * @return String
	 */
	public static String getFormatString(Context context, String date) {
		if (TextUtils.isEmpty(date)) {
			return context.getResources().getString(R.string.time_just_now);
		} else {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_ALL,
						Locale.getDefault());
				Date d1 = sdf.parse(date);
				// Elapsed milliseconds. The checks run from the largest unit down, so 5,400,000 ms
				// (90 minutes) gives d = 0, then h = 1 and the hour string with 1.
				long dfTime = (System.currentTimeMillis() - d1.getTime());
				// 计算天
				long d = dfTime / (1000 * 60 * 60 * 24);
				// A future time makes dfTime negative, so no unit is positive and the method falls
				// through to the just-now string. Anything under one minute ends there too.
				if (d > 0) {
					return context.getResources().getString(R.string.time_day_ago,d);
				}
				// 计算小时
				long h = dfTime / (1000 * 60 * 60);
				if (h > 0) {
					return context.getResources().getString(R.string.time_hour_ago,h);
				}
				// 计算分钟
				long m = dfTime / (1000 * 60);
				if (m > 0) {
					return context.getResources().getString(R.string.time_minute_ago,m);
				}
				// 刚刚
				return context.getResources().getString(R.string.time_just_now);
			} catch (ParseException e) {
				return context.getResources().getString(R.string.time_just_now);
			}
		}
	}
}
