// Stand-in backend: user commands (19xxx) — push id, verification codes, registration, login, passwords, profile;
// the avatar upload UploadUserImg.ashx.
// Users are the seed list "users" (UserInfo fields plus Password) plus those registered, in memory.
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class UserCommands {
	/** kind ("reg", "forgot", "bind") + mobile → the code sent */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** check oid (19008/19011) → {kind, mobile, user id of the request} */
	private final Map<String, String[]> checks = new HashMap<String, String[]>();
	/** device id → push registration id (19001) */
	private final Map<String, String> pushIds = new HashMap<String, String>();
	private final Random random = new Random();

	static void register(StubServer s) {
		UserCommands u = new UserCommands();
		// 19001 deviceId, versionCode, systemName, sdkVersion, regId: keeps the device's push id
		s.commands.put(19001, c -> {
			u.pushIds.put(c.param("deviceId"), c.param("regId"));
			c.res.ResultStr = "OK";
		});
		s.commands.put(19002, c -> u.sendCode(c, "reg"));
		s.commands.put(19006, c -> u.sendCode(c, "forgot"));
		s.commands.put(19010, c -> u.sendCode(c, "bind"));
		s.commands.put(19003, u::register);
		s.commands.put(19004, u::login);
		// 19005 logout: nothing is kept per session
		s.commands.put(19005, c -> c.res.ResultStr = "OK");
		s.commands.put(19008, c -> u.check(c, "forgot"));
		s.commands.put(19011, c -> u.check(c, "bind"));
		s.commands.put(19007, u::resetPassword);
		// 19012 UserOid: encrypted UserInfo
		s.commands.put(19012, c -> {
			JsonObject user = user(c, "UserId", c.param("UserOid"));
			if (user == null) fail(c, "用户不存在");
			else c.res.ResultStr = info(user);
		});
		s.commands.put(19013, u::updateUser);
		s.commands.put(19014, u::changePassword);
		s.commands.put(19015, u::regUser);
		// UploadUserImg.ashx?P=encrypt(",clientId,userOid"), multipart field Filedata: stores UserHeadImages/<name>, answers <name>
		s.routes.put("UploadUserImg.ashx", r -> {
			String name = UUID.randomUUID() + ".png";
			s.upload(r, "UserHeadImages/", name);
			r.text(name);
		});
	}

	static JsonObject user(StubServer.Call c, String field, String value) {
		return c.store.find("users", field, String.valueOf(value));
	}

	static void fail(StubServer.Call c, String message) {
		c.res.isError = true;
		c.res.ResultStr = message;
	}

	/** The user as encrypted UserInfo JSON (without the password). */
	static String info(JsonObject user) throws Exception {
		JsonObject o = user.deepCopy();
		o.remove("Password");
		return StubServer.encrypt(o.toString());
	}

	static JsonObject newUser(StubServer.Call c, String mobile, String nick, String mail, String password) {
		JsonObject user = new JsonObject();
		user.addProperty("UserId", UUID.randomUUID().toString());
		user.addProperty("ExtColumn1", nick);
		user.addProperty("ExtColumn2", mail);
		user.addProperty("UserMobile", mobile);
		user.addProperty("UserImgUrl", "");
		user.addProperty("UserType", "0");
		user.addProperty("IsCanSay", "1");
		user.addProperty("UserState", "1");
		user.addProperty("Password", password);
		c.store.list("users").add(user);
		return user;
	}

	// 19002 (register), 19006 (forgotten password), 19010 (bind phone) MobileNumber: makes a 6-digit code and logs it
	// ("code <CmdCode> <mobile> <code>"); the number must be registered for 19006 and must not be for the others
	void sendCode(StubServer.Call c, String kind) {
		String mobile = c.param("MobileNumber");
		boolean registered = user(c, "UserMobile", mobile) != null;
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			fail(c, "手机号码格式不正确");
		} else if (registered != kind.equals("forgot")) {
			fail(c, registered ? "该手机号码已注册" : "该手机号码未注册");
		} else {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(kind + mobile, code);
			c.server.log("code " + c.cmd.CmdCode + " " + mobile + " " + code);
			c.res.ResultStr = "OK";
		}
	}

	boolean codeOk(StubServer.Call c, String kind) {
		String code = codes.get(kind + c.param("MobileNumber"));
		if (code == null || !code.equals(c.param("Code"))) {
			fail(c, "验证码错误");
			return false;
		}
		codes.remove(kind + c.param("MobileNumber"));
		return true;
	}

	// 19003 MobileNumber, Password, Code: a new user, encrypted UserInfo
	void register(StubServer.Call c) throws Exception {
		String mobile = c.param("MobileNumber");
		if (user(c, "UserMobile", mobile) != null) fail(c, "该手机号码已注册");
		else if (codeOk(c, "reg")) c.res.ResultStr = info(newUser(c, mobile, mobile, "", c.param("Password")));
	}

	// 19004 MobileNumber, Password: encrypted UserInfo
	void login(StubServer.Call c) throws Exception {
		JsonObject user = user(c, "UserMobile", c.param("MobileNumber"));
		if (user == null || !user.get("Password").getAsString().equals(c.param("Password"))) fail(c, "手机号码或密码错误");
		else c.res.ResultStr = info(user);
	}

	// 19008 (forgotten password), 19011 (bind phone) MobileNumber, Code: ResultStr = check oid (plain)
	void check(StubServer.Call c, String kind) {
		if (!codeOk(c, kind)) return;
		String oid = UUID.randomUUID().toString();
		checks.put(oid, new String[] { kind, c.param("MobileNumber"), c.cmd.ClientId });
		c.res.ResultStr = oid;
	}

	// 19007 MobileNumber, Password, UserOid (= check oid): sets the password (bind: also the number) and answers
	// encrypted UserInfo. Without a check oid the signed-in user (ClientId) may set the password of its own number.
	void resetPassword(StubServer.Call c) throws Exception {
		String mobile = c.param("MobileNumber");
		String[] check = checks.get(String.valueOf(c.param("UserOid")));
		JsonObject user = null;
		if (check != null && check[1].equals(mobile)) {
			user = check[0].equals("bind") ? user(c, "UserId", check[2]) : user(c, "UserMobile", mobile);
			checks.remove(c.param("UserOid"));
		} else if (c.param("UserOid") == null) {
			user = user(c, "UserId", c.cmd.ClientId);
			if (user != null && !user.get("UserMobile").getAsString().equals(mobile)) user = null;
		}
		if (user == null) {
			fail(c, "验证已失效，请重新获取验证码");
			return;
		}
		user.addProperty("UserMobile", mobile);
		user.addProperty("Password", c.param("Password"));
		c.res.ResultStr = info(user);
	}

	// 19013 UserOid, NickName, Mail, MobileNumber, UserImgUrl: "OK", or "EXISTS" when another user has the number
	void updateUser(StubServer.Call c) {
		JsonObject user = user(c, "UserId", c.param("UserOid"));
		JsonObject other = user(c, "UserMobile", c.param("MobileNumber"));
		if (user == null) {
			fail(c, "用户不存在");
		} else if (other != null && other != user) {
			c.res.ResultStr = "EXISTS";
		} else {
			String[][] fields = { { "ExtColumn1", "NickName" }, { "ExtColumn2", "Mail" }, { "UserMobile", "MobileNumber" }, { "UserImgUrl", "UserImgUrl" } };
			for (String[] f : fields) if (c.param(f[1]) != null) user.addProperty(f[0], c.param(f[1]));
			c.res.ResultStr = "OK";
		}
	}

	// 19014 UserOid, OldPassword, Password, Password2: "0" no such user, "1" disabled, "2" wrong old password,
	// "3" new passwords differ, "4" changed
	void changePassword(StubServer.Call c) {
		JsonObject user = user(c, "UserId", c.param("UserOid"));
		if (user == null) c.res.ResultStr = "0";
		else if (!"1".equals(user.get("UserState").getAsString())) c.res.ResultStr = "1";
		else if (!user.get("Password").getAsString().equals(c.param("OldPassword"))) c.res.ResultStr = "2";
		else if (!String.valueOf(c.param("Password")).equals(c.param("Password2"))) c.res.ResultStr = "3";
		else {
			user.addProperty("Password", c.param("Password"));
			c.res.ResultStr = "4";
		}
	}

	// 19015 MobileNumber, NickName, Password, Mail (older registration, no code): ResultList = new user id, ResultStr = message
	void regUser(StubServer.Call c) {
		String mobile = c.param("MobileNumber");
		if (user(c, "UserMobile", mobile) != null) {
			fail(c, "该手机号码已注册");
		} else {
			c.res.ResultList = newUser(c, mobile, c.param("NickName"), c.param("Mail"), c.param("Password")).get("UserId").getAsString();
			c.res.ResultStr = "注册成功";
		}
	}
}
