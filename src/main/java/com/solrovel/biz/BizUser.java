/*
 * Builds server command objects for user and device requests, and keeps the signed-in user's
 * profile as JSON under user_info in the shared config preferences. Every command starts in
 * getCmdEntity, which stamps the client and token ids from the application object; cmd then
 * appends name/value parameters in the order given. GetUserInfo reads the profile and turns nulls
 * into empty strings, and SaveUserInfo writes it whole, so UpdateLocalUser is a read-modify-write
 * of that single entry.
 */
package com.solrovel.biz;

import android.content.Context;

import com.google.gson.Gson;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;

import java.util.ArrayList;

/**
 * 用户：命令构建与本地用户信息（config 中键 user_info，JSON）。
 */
public class BizUser {
	private static final String KEY_USER = "user_info";

	//新建命令：ClientId、TokenId 取自全局，参数列表为空
	public static CmdEntity getCmdEntity(BizGlobal global, int cmdCode) {
		CmdEntity cmd = new CmdEntity();
		cmd.ClientId = global.getClienId();
		cmd.TokenId = global.getTokenId();
		cmd.ShouldResult = true;
		cmd.CmdCode = cmdCode;
		// The type is the code's ten-thousands digit: 19012 gives 1, and 30001 gives 3.
		cmd.CmdType = cmdCode / 10000;
		cmd.ListParm = new ArrayList<PostParam>();
		return cmd;
	}

	//按 Context 建命令，参数按 名称,值,名称,值… 给出
	static CmdEntity cmd(Context context, int cmdCode, String... nameValues) {
		// The application context must be a BizGlobal, or the cast throws ClassCastException.
		CmdEntity cmd = getCmdEntity((BizGlobal) context.getApplicationContext(), cmdCode);
		// Pairs are read two at a time, so nameValues needs an even length; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name. Every parameter gets the same third
		// argument, "A01".
		for (int i = 0; i < nameValues.length; i += 2) {
			cmd.ListParm.add(new PostParam(nameValues[i], nameValues[i + 1], "A01"));
		}
		return cmd;
	}

	// 10001 IMEI,SDK,Release,OS,Model,VersionName,NetOperator,SimOperator,SimSerial,AppNo；回复 TokenId，ResultStr 加密 VersionInfo JSON 或 ""
	public static CmdEntity PostMachineId(String imei, String sdk, String release, String os, String model,
			String versionName, String netOperator, String simOperator, String simSerial, int appNo, Context context) {
		// Parameters go out in this fixed order, and appNo is sent as its decimal string.
		return cmd(context, 10001, "IMEI", imei, "SDK", sdk, "Release", release, "OS", os, "Model", model,
				"VersionName", versionName, "NetOperator", netOperator, "SimOperator", simOperator,
				"SimSerial", simSerial, "AppNo", String.valueOf(appNo));
	}

	// 10003 无参数；回复 ResultStr 加密 VersionInfo JSON 或 ""
	public static CmdEntity GetVersionCmd(Context context) {
		return cmd(context, 10003);
	}

	// 19012 UserOid；回复 ResultStr 加密 UserInfo JSON
	public static CmdEntity GetUpdateLoaclUserInfo(Context context, String userOid) {
		return cmd(context, 19012, "UserOid", userOid);
	}

	// 19013 UserOid,NickName,Mail,MobileNumber,UserImgUrl；回复 ResultStr 明文 "OK" 或 "EXISTS"（手机号已被他人使用）
	public static CmdEntity GetUpdateUser(Context context, UserInfo user) {
		// ExtColumn1 and ExtColumn2 are sent under the server names NickName and Mail.
		return cmd(context, 19013, "UserOid", user.UserId, "NickName", user.ExtColumn1, "Mail", user.ExtColumn2,
				"MobileNumber", user.UserMobile, "UserImgUrl", user.UserImgUrl);
	}

	// 19014 UserOid,OldPassword,Password,Password2；回复 ResultStr 明文 "0"无此用户 "1"已停用 "2"原密码错 "3"两次不一致 "4"成功 "5"出错
	public static CmdEntity ReSetUserPwd(Context context, String userOid, String oldPwd, String newPwd1, String newPwd2) {
		return cmd(context, 19014, "UserOid", userOid, "OldPassword", oldPwd, "Password", newPwd1, "Password2", newPwd2);
	}

	// 19015 MobileNumber,NickName,Password,Mail；回复 ResultList 明文新用户 Id，ResultStr 提示文字
	public static CmdEntity RegUser(Context context, String mobile, String nickName, String pwd, String mail) {
		return cmd(context, 19015, "MobileNumber", mobile, "NickName", nickName, "Password", pwd, "Mail", mail);
	}

	//本地用户信息，从不返回 null，字符串字段为 "" 而非 null
	public static UserInfo GetUserInfo(Context context) {
		// With nothing saved, the default "{}" parses to an object whose fields are all null, and
		// the checks below turn those nulls into empty strings.
		UserInfo u = new Gson().fromJson(BizSystem.prefs(context).getString(KEY_USER, "{}"), UserInfo.class);
		if (u.UserId == null) u.UserId = "";
		if (u.ExtColumn1 == null) u.ExtColumn1 = "";
		if (u.ExtColumn2 == null) u.ExtColumn2 = "";
		if (u.UserMobile == null) u.UserMobile = "";
		if (u.UserImgUrl == null) u.UserImgUrl = "";
		if (u.UserType == null) u.UserType = "";
		if (u.IsCanSay == null) u.IsCanSay = "";
		if (u.UserState == null) u.UserState = "";
		return u;
	}

	public static void SaveUserInfo(Context context, UserInfo user) {
		BizSystem.save(context, KEY_USER, user);
	}

	//只更新昵称、邮箱、手机号和头像
	public static void UpdateLocalUser(Context context, UserInfo user) {
		UserInfo u = GetUserInfo(context);
		// UserId, UserType, IsCanSay and UserState keep their stored values, because only these
		// four fields are copied from the argument.
		u.ExtColumn1 = user.ExtColumn1;
		u.ExtColumn2 = user.ExtColumn2;
		u.UserMobile = user.UserMobile;
		u.UserImgUrl = user.UserImgUrl;
		SaveUserInfo(context, u);
	}
}
