/*
 * Drives the account screens in Robolectric against a local test server. Each test opens an
 * activity, types into its fields and calls its click handlers directly, then checks the toast,
 * the activity started next and the login state held on the shared application object.
 * Verification codes are never typed from a fixed value: they are read back from the server's log,
 * keyed by command number and mobile, so registration and password reset run end to end. The
 * negative tests check both that invalid input keeps the screen open and that nothing reaches the
 * server.
 */
package com.solrovel.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solrovel.R;
import com.solrovel.ServerTest;
import com.solrovel.biz.BizUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, forgotten password / bind phone and reset, against the stand-in server. */
public class AccountTest extends ServerTest {
	/**
	 * The id the server returns for mobile 13800000001; the log-in, reset and bind flows all
	 * assert it.
	 */
	private static final String USER1 = "60000000-0000-0000-0000-000000000001";

	/**
	 * String.valueOf turns a missing error into the text "null", so comparing against a resource
	 * string fails the assertion instead of throwing.
	 */
	private static String error(android.app.Activity a, int id) {
		return String.valueOf(((android.widget.EditText) a.findViewById(id)).getError());
	}

	/** The verification code the server wrote to its log for this command and number. */
	private String code(int cmd, String mobile) throws Exception {
		// The trailing space ends the number, so a longer number sharing these digits does not
		// match; the code is everything after the prefix, e.g. a line "code 19002 13900000001
		// 4821" yields "4821".
		String prefix = "code " + cmd + " " + mobile + " ";
		// The server logs the code only when the request arrives, which happens asynchronously
		// after getVerificationCode returns, so the line is awaited before it is read.
		idleUntil(() -> logged(prefix) != null);
		return logged(prefix).substring(prefix.length());
	}

	@Test
	public void logInOpensTheHub() throws Exception {
		// Each row is mobile, expected user id and expected nickname in ExtColumn1; the second
		// user logs in last, so its number is the one refilled afterwards.
		String[][] users = { { "13800000002", "60000000-0000-0000-0000-000000000002", "城东街道办" }, { "13800000001", USER1, "张三" } };
		for (String[] u : users) {
			LoginActivity a = open(LoginActivity.class, null);
			type(a, R.id.et_input_phone, u[0]);
			type(a, R.id.et_input_password, "123456");
			a.login(new View(a));
			// The login reply is asynchronous; the screen finishes only on success, so waiting on
			// isFinishing also waits for the reply.
			idleUntil(a::isFinishing);
			assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
			assertEquals(PersonalActivity.class.getName(), started(a));
			assertTrue(app.getIsLogin());
			assertEquals(u[1], app.getUserOid());
			assertEquals(u[2], BizUser.GetUserInfo(app).ExtColumn1);
			// A successful login also marks the device as registered and turns on auto log-in in
			// the system config.
			assertEquals("1", app.getSystemConfig().IsReg);
			assertEquals("1", app.getSystemConfig().isAutoLog);
		}
		LoginActivity a = open(LoginActivity.class, null);
		// After the loop the login screen refills the last logged-in mobile but never the
		// password.
		assertEquals("13800000001", text(a, R.id.et_input_phone));
		assertEquals("", text(a, R.id.et_input_password));
		// These three handlers are passed null and still run, so none of them reads its view
		// argument.
		a.weChatLogin(null);
		assertEquals(a.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
		a.register(null);
		assertEquals(RegisterActivity.class.getName(), started(a));
		a.forgetPassword(null);
		assertEquals(ForgetPasswordActivity.class.getName(), started(a));
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.et_input_phone, "13800000001");
		type(a, R.id.et_input_password, "654321");
		a.login(new View(a));
		// Waits on the error toast rather than on finishing, because this screen must stay open.
		idleUntil(() -> "手机号码或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(app.getIsLogin());
	}

	@Test
	public void registerWithTheCodeFromTheServer() throws Exception {
		// The second number registers while the first is still logged in, so registration also
		// works from a logged-in state.
		for (String phone : new String[] { "13900000001", "13900000002" }) {
			RegisterActivity a = open(RegisterActivity.class, null);
			type(a, R.id.et_input_phone, phone);
			a.getVerificationCode(new View(a));
			String code = code(19002, phone);
			// The code button stays disabled while the resend countdown runs.
			assertFalse(a.findViewById(R.id.tv_get_verification_code).isEnabled());
			type(a, R.id.et_input_password, "pw" + phone);
			type(a, R.id.et_input_password_again, "pw" + phone);
			// Appending a digit gives a code that cannot equal the sent one; the same screen then
			// registers with the real code, so a rejected try does not spoil it.
			type(a, R.id.et_input_verification_code, code + "0");
			a.register(new View(a));
			idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(a.isFinishing());
			type(a, R.id.et_input_verification_code, code);
			a.register(new View(a));
			idleUntil(a::isFinishing);
			assertEquals(PersonalActivity.class.getName(), started(a));
			assertEquals(phone, BizUser.GetUserInfo(app).UserMobile);
			// 36 characters is the length of a hyphenated UUID string.
			assertEquals(36, app.getUserOid().length());
			assertTrue(app.getIsLogin());
			// Logging in with the chosen password returns the same id, so the password was stored
			// with the new account.
			assertEquals(app.getUserOid(), logIn(phone, "pw" + phone).UserId);
		}
	}

	@Test
	public void forgottenPasswordAndBindPhoneThenSetPassword() throws Exception {
		ForgetPasswordActivity f = open(ForgetPasswordActivity.class, null);
		type(f, R.id.et_input_phone, "13800000001");
		f.getVerificationCode(new View(f));
		// The forgotten-password screen's code is logged under 19006; the bind mode below uses
		// 19010.
		type(f, R.id.et_input_verification_code, code(19006, "13800000001"));
		f.next(new View(f));
		// next starts the reset screen only after the server accepts the code, so the test waits
		// for a started intent and opens the reset screen with that intent's extras.
		idleUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
		ResetPasswordActivity r = open(ResetPasswordActivity.class, shadowOf(f).getNextStartedActivity());
		// In reset mode the title is reset_password; in the bind flow below it becomes
		// set_password.
		assertEquals(r.getString(R.string.reset_password), r.getTitle().toString());
		type(r, R.id.et_input_password, "abc123");
		type(r, R.id.et_input_password_again, "abc123");
		r.resetPassword(new View(r));
		idleUntil(r::isFinishing);
		assertEquals(PersonalActivity.class.getName(), started(r));
		assertEquals(r.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
		// Resetting the password also leaves USER1 logged in.
		assertEquals(USER1, app.getUserOid());
		logIn("13800000001", "abc123");

		// bind a new number to the signed-in user, then set its password
		ForgetPasswordActivity b = open(ForgetPasswordActivity.class,
				new Intent(app, ForgetPasswordActivity.class).putExtras(ForgetPasswordActivity.getBundle(true)));
		// getBundle(true) puts the screen in bind mode, so the code is sent for a new number on
		// behalf of the signed-in user.
		type(b, R.id.et_input_phone, "13900000009");
		b.getVerificationCode(new View(b));
		type(b, R.id.et_input_verification_code, code(19010, "13900000009"));
		b.next(new View(b));
		idleUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
		r = open(ResetPasswordActivity.class, shadowOf(b).getNextStartedActivity());
		assertEquals(r.getString(R.string.set_password), r.getTitle().toString());
		type(r, R.id.et_input_password, "xyz789");
		type(r, R.id.et_input_password_again, "xyz789");
		r.resetPassword(new View(r));
		idleUntil(r::isFinishing);
		assertEquals(r.getString(R.string.set_password_success), ShadowToast.getTextOfLatestToast());
		// The stored profile now carries the new number, and that number logs in to the same USER1
		// account.
		assertEquals("13900000009", BizUser.GetUserInfo(app).UserMobile);
		assertEquals(USER1, logIn("13900000009", "xyz789").UserId);
	}

	@Test
	public void differentNewPasswordsAreNotSent() throws Exception {
		ResetPasswordActivity r = open(ResetPasswordActivity.class, new Intent(app, ResetPasswordActivity.class)
				.putExtras(ResetPasswordActivity.getBundle("13800000001", "oid", false)));
		// The passwords differ only in the last digit; the mismatch is caught before any request,
		// so the error is set as soon as resetPassword returns.
		type(r, R.id.et_input_password, "abc123");
		type(r, R.id.et_input_password_again, "abc124");
		r.resetPassword(new View(r));
		assertEquals(r.getString(R.string.password_differ_error), error(r, R.id.et_input_password_again));
		// The pause gives a request time to reach the server, so the missing log line shows that
		// none was sent.
		Thread.sleep(200);
		assertNull(logged("cmd 19007"));
	}

	@Test
	public void countdownEndsWithTheScreen() throws Exception {
		// Built with ActivityController so the test can destroy both screens itself.
		ActivityController<RegisterActivity> r = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(r.get(), R.id.et_input_phone, "13900000003");
		r.get().getVerificationCode(null);
		ActivityController<ForgetPasswordActivity> f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		type(f.get(), R.id.et_input_phone, "13800000001");
		f.get().getVerificationCode(null);
		// Waiting until the second screen's button is disabled means its countdown has started.
		idleUntil(() -> !f.get().findViewById(R.id.tv_get_verification_code).isEnabled());
		// A countdown that kept ticking after destroy would change the button text; the texts read
		// right after destroy must still match 1.5 s later.
		r.destroy();
		f.destroy();
		idle();
		String[] shown = { text(r.get(), R.id.tv_get_verification_code), text(f.get(), R.id.tv_get_verification_code) };
		Thread.sleep(1500);
		idle();
		assertEquals(shown[0], text(r.get(), R.id.tv_get_verification_code));
		assertEquals(shown[1], text(f.get(), R.id.tv_get_verification_code));
	}

	@Test
	public void emptyMobileIsAskedFor() throws Exception {
		ForgetPasswordActivity f = open(ForgetPasswordActivity.class, null);
		// With no mobile typed the handler sets phone_empty_error on the phone field and sends no
		// request.
		f.getVerificationCode(new View(f));
		assertEquals(f.getString(R.string.phone_empty_error), error(f, R.id.et_input_phone));
		Thread.sleep(200);
		assertNull(logged("cmd 19006"));
	}
}
