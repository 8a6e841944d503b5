/*
 * Holds the fields of a post: linked user name and id, address, coordinates, type and value, phone
 * and picture strings, with no behaviour.
 */
package com.solrovel.entity;

import java.util.ArrayList;

public class PostInfoEntity {
	public String deptModelOid;
	public String postZT;
	public String UserName;//显示名称
	public String PostUserOid;//关联用户ID
	public String address;
	public String lat;
	public String lng;

	
	public String postType;
	public String postValue;

	public  String JWD;//经纬度
	public  String UserMobile;//电话
	
	public ArrayList<String> pics;
}
