/*
 * Data holder for one task: id, title, description, and a longitude/latitude pair kept as strings.
 */
package com.solrovel.entity;

//我的任务
public class MyTaskEntity {
	public String oid;
	public String title;
	public String descinfo;
	public String jd;//经度
	public String wd;//纬度
}
