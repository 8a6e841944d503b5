/*
 * Registers a new account with a phone number, a verification code and a password. Pressing the
 * code button disables it and starts a countdown that ticks once a second while a code request
 * goes out. The button comes back when the countdown runs out or the request fails. The register
 * handler checks the fields in order and sends a registration request. The reply carries an
 * encrypted UserInfo, which is decrypted, stored and marked as logged in before the screen moves
 * to PersonalActivity.
 */
package com.solrovel.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solrovel.R;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册Activity
 * 
 */
public class RegisterActivity extends BasePresenterActivity {

	private EditText mInputPhoneView = null; 			// 输入手机号View
	private EditText mInputVerificationCodeView = null; // 输入验证码View
	private EditText mInputPasswordView = null; 		// 输入密码View
	private EditText mInputPasswordAgainView = null; 	// 再次输入密码View
	private Button mGetVerificationCodeView = null; 	// 获取验证码View
	
	/**
	 * A fresh Timer replaces this one on every countdown start. It is cancelled in resetCountDown
	 * and in beforeDestroy.
	 */
	private Timer mTimer = new Timer(); 				// 实例化定时器
	/**
	 * Seconds left. startCountDown sets it back to 60, and it is changed only inside the UI-thread
	 * runnable.
	 */
	private int mCountDownTime = 60; 					// 倒计时时间
	/**
	 * This task is never scheduled itself. Each tick of the current Timer calls its run, which
	 * posts the decrement and the button update to the UI thread.
	 */
	private TimerTask mTask = new TimerTask() { 		// 创建定时任务

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				public void run() {
					mCountDownTime --;
					mGetVerificationCodeView.setText(getString(R.string.
							verification_wait, mCountDownTime));
					// Starting from 60: tick 1 shows 59 and tick 60 shows 0. Tick 61 makes it -1
					// and resets at once, so the button stays disabled for about 61 seconds.
					if (mCountDownTime < 0) {
						resetCountDown();
					}
				}
			});
		}
		
	};
	
	/**
	 * 初始化ActionBar
	 * 
	 */
	@Override
	protected void initActionBar() {
		super.initActionBar();
		mPersonalView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initView();
	}

	@Override
	protected void beforeDestroy() {
		// Stops further ticks once the screen is going away.
		mTimer.cancel();
	}

	/**
	 * 初始化View
	 * 
	 */
	@Override
	protected void initView() {
		mInputPhoneView = (EditText) findViewById(R.id.et_input_phone);
		mInputVerificationCodeView = (EditText) findViewById(R.id.et_input_verification_code);
		mInputPasswordView = (EditText) findViewById(R.id.et_input_password);
		mInputPasswordAgainView = (EditText) findViewById(R.id.et_input_password_again);
		mGetVerificationCodeView = (Button) findViewById(R.id.tv_get_verification_code);
	}
	
	/**
	 * 获取验证码点击触发事件：获取验证码
	 * 
	 * @param view
	 */
	public void getVerificationCode(View view) {
		String phone = mInputPhoneView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			mInputPhoneView.setError(getString(R.string.phone_empty_error));
		} else {
			getVerificationCode(phone);
		}
	}

	/**
	 * 注册点击触发事件：注册
	 * 
	 * @param view
	 */
	public void register(View view) {
		// Checks the phone, the code, the password and then the match, stopping at the first
		// failure. For example, a filled phone with an empty code sets the error on the code field
		// only, and nothing is sent.
		String phone = mInputPhoneView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			mInputPhoneView.setError(getString(R.string.phone_empty_error));
		} else {
			String verificationCode = mInputVerificationCodeView.getText().toString();
			if (TextUtils.isEmpty(verificationCode)) {
				mInputVerificationCodeView.setError(getString(R.string.verification_code_error));
			} else {
				String password = mInputPasswordView.getText().toString();
				if (TextUtils.isEmpty(password)) {
					mInputPasswordView.setError(getString(R.string.password_empty_error));
				} else {
					String passwordAgain = mInputPasswordAgainView.getText().toString();
					if (!TextUtils.equals(password, passwordAgain)) {
						mInputPasswordAgainView.setError(getString(R.string.password_differ_error));
					} else {
						register(phone, password, verificationCode);
					}
				}
			}
		}
	}
	
	/**
	 * 开始倒计时
	 * 
	 */
	private void startCountDown() {
		// Setting the time back to 60 gives each new request a full countdown.
		mCountDownTime = 60;
		// 已取消的Timer和已调度过的TimerTask都不能再次调度，每次重新创建
		mTimer.cancel();
		mTimer = new Timer();
		// The first tick fires after one second, then one fires every second.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mTask.run();
			}
		}, 1000, 1000);
		mGetVerificationCodeView.setEnabled(false);
	}
	
	/**
	 * 重置倒计时
	 * 
	 */
	private void resetCountDown() {
		mTimer.cancel();
		mGetVerificationCodeView.setEnabled(true);
		mGetVerificationCodeView.setText(getString(R.string.verification_code));
	}
	
	/**
	 * 获取验证码
	 * 
	 * @param phone 手机号码
	 */
	private void getVerificationCode(String phone) {
		// The countdown starts before the request is sent, so the button is disabled at once. A
		// success leaves it running, and only a failure resets it early.
		startCountDown();
		CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19002);
		request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
		
		mConnectHelper.requestData(request, new ResponseCallback() {
			
			@Override
			public void onSuccess(String body) {
			}

			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
				resetCountDown();
			}
		});
	}
	
	/**
	 * 注册
	 * 
	 * @param phone 手机号码
	 * @param password 密码
	 * @param verificationCode 验证码
	 */
	private void register(String phone, String password, 
			String verificationCode) {
		
		// Both callbacks close this dialog once a reply arrives.
		mDialogUtils.showProgressDialog(getString(R.string.registering));

        CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19003);
        request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
        request.ListParm.add(new PostParam("Password", password, "A01"));
        request.ListParm.add(new PostParam("Code", verificationCode, "A01"));
		
		mConnectHelper.requestData(request, new ResponseCallback() {
			
			@Override
			public void onSuccess(String body) {
				mDialogUtils.closeProgressDialog();
				
				ResultEntity entity = ConnectHelper.getInstance(mActivity).getData(body, ResultEntity.class);
				// Without a ResultStr, nothing is saved and no toast is shown, but the screen
				// still moves on. A decrypt or parse failure is shown, and the screen stays.
				if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
					try {
						UserInfo userInfo = mConnectHelper.getData(SymmetricMethod.decryptString(entity.ResultStr), UserInfo.class);
						// saveUserInfo catches and shows its own errors. A failure inside it still
						// reaches the success toast and the move to PersonalActivity below.
						saveUserInfo(userInfo);
					} catch (Exception e) {
						SimpleToast.showToast(getApplicationContext(), getString(R.string.connection_error_no_result));
						return;
					}
					SimpleToast.showToast(getApplicationContext(), getString(R.string.register_success));
				}
				// CLEAR_TOP removes any screens above an existing PersonalActivity, and finish
				// then closes this screen too.
				BasePresenterActivity.startActivity(mActivity, PersonalActivity.class, null,
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
			}
			
			@Override
			public void onFailure(ResponseFailure failure) {
				SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
				mDialogUtils.closeProgressDialog();
			}
		});
	}
	
	/**
	 * 保存用户信息
	 * 
	 * @param userInfo 用户信息
	 */
	private void saveUserInfo(UserInfo userInfo) {
		// IsCanSay and UserState are set to "1" before storing, so the saved copy carries those
		// values. The steps run in order and stop at the first exception, leaving the earlier ones
		// applied. They turn auto-login on and switch the global state to this user's id.
		try {
			userInfo.IsCanSay = "1";
			userInfo.UserState = "1";
			BizUser.SaveUserInfo(mActivity, userInfo);
			BizSystem.SetUserReged(mActivity);
			BizSystem.SetAutoLog(mActivity, "1");
			mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
			mBizGlobal.setUserOid(userInfo.UserId);
			mBizGlobal.setIsLogin(true);
		} catch (Exception e) {
			SimpleToast.showToast(mActivity, e.getMessage());
		}
	}
}
