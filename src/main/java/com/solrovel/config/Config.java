/*
 * Holds the shared-preference file name and the keys under which the user's province and city
 * codes and names and the server base address are stored.
 */
package com.solrovel.config;

/**
 * 用户数据
 */
public class Config {

	// shared preference file name
	public final static String PREFERENCES_CONFIG = "config";

	public final static String KEY_USER_PROVINCE_CODE = "userprovincecode";// 用户所在省份编号

	public final static String KEY_USER_CITY_CODE = "usercitycode";// 用户所在城市编号

	public final static String KEY_USER_CITY_NAME = "usercityname";// 用户所在城市名称

	public final static String KEY_USER_PRO_NAME = "userproname";// 用户所在省份名称

	public final static String KEY_SERVER_BASE = "server_base";// 服务器地址，如 http://127.0.0.1:8080/
}
