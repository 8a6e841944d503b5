/*
 * The user profile that BizUser stores as JSON; BizUser reads it back with nulls replaced by empty
 * strings.
 */
package com.solrovel.entity;

//用户信息
public class UserInfo {
	public String UserId;
	public String ExtColumn1;//昵称
	public String ExtColumn2;//邮箱
	public String UserMobile;
	public String UserImgUrl;
	public String UserType;//"0"个人 "1"单位
	public String IsCanSay;
	public String UserState;
}
