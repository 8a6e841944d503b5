/*
 * Version details parsed from the server: numeric code, name, description and package path.
 */
package com.solrovel.entity;

//版本信息
public class VersionInfo {
	public int versionCode;
	public String versionName;
	public String verionDesc;//"||"为换行
	public String apkPath;
}
