/*
 * Logs in with mobile and password. The Login button builds command 19004 and sends it on a
 * background thread via doAsync; on the UI thread the reply is decrypted into a UserInfo. A good
 * reply saves the user, updates the stored flags and the global state, then finishes with result 1
 * for the caller.
 */
package com.solrovel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;

import java.util.concurrent.Callable;

/**
 * 用户登录：手机号和密码（19004），成功后保存用户并记为已登录，返回结果 1
 */
public class UserLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userloginlayout);
		final EditText txtMobile = (EditText) findViewById(R.id.txt_Num);
		final EditText txtPwd = (EditText) findViewById(R.id.txt_Pwd);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final BizGlobal bizglobal = (BizGlobal) getApplicationContext();
				// A fresh command is built per click, so earlier attempts don't leave extra
				// parameters in ListParm.
				final CmdEntity cmd = BizUser.getCmdEntity(bizglobal, 19004);
				// Both field values are read at click time.
				cmd.ListParm.add(new PostParam("MobileNumber", txtMobile.getText().toString(), "A01"));
				cmd.ListParm.add(new PostParam("Password", txtPwd.getText().toString(), "A01"));
				doAsync(new Callable<ResultEntity>() {
					public ResultEntity call() throws Exception {
						return CmdHelper.GetResult(cmd, UserLoginActivity.this).resultEntity;
					}
				}, new Callback<ResultEntity>() {
					public void onCallback(ResultEntity resu) {
						//出错时 ResultStr 为错误信息
						if (resu.isError || TextUtils.isEmpty(resu.ResultStr)) {
							// Falls back to a generic message when the server gave no text.
							Toast.makeText(UserLoginActivity.this, resu.ResultStr == null ? "登录失败，请稍候再试" : resu.ResultStr, Toast.LENGTH_LONG).show();
							return;
						}
						try {
							// ResultStr holds the encrypted user JSON. A decrypt or parse failure
							// goes to the catch and shows its message, leaving nothing saved.
							UserInfo user = JsonHelper.parseObject(SymmetricMethod.decryptString(resu.ResultStr), UserInfo.class);
							// Both flags are forced to "1" locally, whatever the server sent.
							user.IsCanSay = "1";
							user.UserState = "1";
							BizUser.SaveUserInfo(UserLoginActivity.this, user);
							BizSystem.SetUserReged(UserLoginActivity.this);
							BizSystem.SetAutoLog(UserLoginActivity.this, "1");
							// The system config is rebuilt after the stored flags change,
							// replacing the copy loaded at app start.
							bizglobal.setSystemConfig(new BizSystem().GetSystemConfig(UserLoginActivity.this));
							bizglobal.setUserOid(user.UserId);
							bizglobal.setIsLogin(true);
							Toast.makeText(UserLoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
							// setResult must come before finish for the caller to receive 1.
							setResult(1);
							finish();
						} catch (Exception e) {
							Toast.makeText(UserLoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}
}
