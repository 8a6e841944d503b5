/*
 * One unit in the government-affairs tree; its ParentGuid holds another unit's ModelGuid.
 */
package com.solrovel.entity;

//政务单位栏目
public class ZWModelEntity {
	public String ModelGuid;
	public String ModelName;
	public String ModelPicPath;
	public String IsShow;//"1"显示
	public String ParentGuid;
	public String ModelType;//"1"政府 "2"乡镇
}
