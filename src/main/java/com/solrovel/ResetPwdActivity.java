/*
 * Lets a signed-in user change the password from an action bar whose save item calls
 * resetPassword. The two new entries are compared on the device first. Only when they match is a
 * reset command from BizUser.ReSetUserPwd sent through doAsync, and the callback maps the reply
 * code "0" to "5" to a toast.
 */
package com.solrovel;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.RealResultEntity;

import java.util.concurrent.Callable;

public class ResetPwdActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resetpwdlayout);
		initActionbar();
	}

	private void initActionbar() {
		// setDisplayOptions(current XOR mask, mask) flips each of the four flags: with logo, home
		// and title on and custom off, the result shows only the custom view.
		android.app.ActionBar actionbar = getActionBar();
		// 切换图标、标题与自定义视图的显示
		actionbar.setDisplayOptions(actionbar.getDisplayOptions()
				^ (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM),
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom view must be set before the lookups below, since the title, back and save
		// views come from it.
		actionbar.setCustomView(R.layout.actionbar_personal);
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(getTitle());
		ImageView back = (ImageView) findViewById(R.id.iv_actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetPwdActivity.this.finish();
			}
		});
		TextView menuView = (TextView) findViewById(R.id.tv_actionbar_menu);
		menuView.setText(getString(R.string.save));
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				resetPassword();

			}
		});
	}

	/**
	 * 重置密码
	 */

	private void resetPassword() {
		final String newPwd1 = ((EditText) findViewById(R.id.txt_NewPwd1))
				.getText().toString();
		final String newPwd2 = ((EditText) findViewById(R.id.txt_NewPwd2))
				.getText().toString();
		// A mismatch stops here with a toast and sends no request; the server also checks this and
		// answers "3" for it.
		if (!newPwd1.equals(newPwd2)) {
			Toast.makeText(ResetPwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			doAsync(new Callable<String>() {

				@Override
				public String call() throws Exception {
					String s;
					// A failed request or an exception answers "5", the server's own error code, so
					// the error toast below appears.
					try {
						BizGlobal bizglobal = (BizGlobal) getApplicationContext();
						String oldPwd = ((EditText) findViewById(R.id.txt_oldPwd))
								.getText().toString();
						com.solrovel.helper.CmdEntity cmd = BizUser.ReSetUserPwd(
								ResetPwdActivity.this, bizglobal.getUserOid(),
								oldPwd, newPwd1, newPwd2);
						RealResultEntity objEntity = CmdHelper.GetResult(
								cmd, ResetPwdActivity.this);
						// Without an error, ResultStr passes through unchanged, so a null
						// ResultStr reaches the callback as null.
						s = objEntity.resultEntity.isError ? "5" : objEntity.resultEntity.ResultStr;
					} catch (Exception err) {
						s = "5";
					}
					return s;
				}
			}, new com.solrovel.base.Callback<String>() {

				@Override
				public void onCallback(String resu) {
					// Only a null ResultStr arrives here as null; it, and any code outside "0" to
					// "5", shows nothing.
					if (resu == null) {
						return;
					}
					// Only code "0" closes the screen; the success code "4" leaves it open.
					if (resu.equals("0")) {
						Toast.makeText(ResetPwdActivity.this, "无此用户，密码修改失败", Toast.LENGTH_SHORT)
								.show();
						ResetPwdActivity.this.finish();
					} else if (resu.equals("1")) {
						Toast.makeText(ResetPwdActivity.this, "用户账户已停用，密码修改失败",
								Toast.LENGTH_SHORT).show();
					} else if (resu.equals("2")) {
						Toast.makeText(ResetPwdActivity.this, "原密码输入错误，密码修改失败",
								Toast.LENGTH_SHORT).show();
					} else if (resu.equals("3")) {
						Toast.makeText(ResetPwdActivity.this, "两次密码输入不一致，密码修改失败",
								Toast.LENGTH_SHORT).show();
					} else if (resu.equals("4")) {
						Toast.makeText(ResetPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					} else if (resu.equals("5")) {
						Toast.makeText(ResetPwdActivity.this, "修改密码出错，请稍候再试",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception err) {
			// Covers an exception thrown by doAsync itself, before any request has run.
			Toast.makeText(ResetPwdActivity.this, "修改密码出错，请稍候再试", Toast.LENGTH_SHORT).show();
		}
	}

}
