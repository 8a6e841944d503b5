/*
 * Sets a new password for a phone number. Callers build the start Bundle with getBundle, and
 * initBundle reads it back into fields. The bind-mode flag chooses the title and the success text,
 * and the phone and check oid go into the request. If the reply carries an encrypted UserInfo, the
 * user is stored and logged in the same way as after registration. On any success reply, unless
 * decrypting fails, the screen then moves to PersonalActivity.
 */
package com.solrovel.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 重置密码Activity
 * 
 */
public class ResetPasswordActivity extends BasePresenterActivity {

	public static final String EXTRA_PHONE = "phone";				// 手机号码Extra
	public static final String EXTRA_CHECK_OID = "checkOid";		// 校验通过oid
	public static final String EXTRA_IS_BIND_PHONE = "is_bind_phone";
	
	private String mPhone = null; 						// 手机号码
	private String mCheckOid = null; 					// 校验通过oid
	private boolean mIsBindPhone = false;				// 是否是绑定手机号码
	
	private EditText mInputPasswordView = null; 		// 输入密码View
	private EditText mInputPasswordAgainView = null; 	// 再次输入密码View
	
	/**
	 * 获取Bundle
	 * 
	 * @param phone 手机号码
	 * @param checkOid 校验通过oid
	 * @param isBindPhone 是否是绑定手机号码
	 * @return Bundle
	 */
	public static Bundle getBundle(String phone, String checkOid, boolean isBindPhone) {
		// Any string value may be null. PersonalInfoActivity passes a null check oid.
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_PHONE, phone);
		bundle.putString(EXTRA_CHECK_OID, checkOid);
		bundle.putBoolean(EXTRA_IS_BIND_PHONE, isBindPhone);
		return bundle;
	}
	
	/**
	 * 初始化Bundle参数
	 * 
	 */
	@Override
	protected void initBundle() {
		Bundle bundle  = getIntent().getExtras();
		// Without extras the fields keep their defaults: a null phone and oid, and bind mode off.
		if (bundle != null) {
			mPhone = bundle.getString(EXTRA_PHONE);
			mCheckOid = bundle.getString(EXTRA_CHECK_OID);
			mIsBindPhone = bundle.getBoolean(EXTRA_IS_BIND_PHONE);
		}
	}
	
	/**
	 * 初始化ActionBar
	 * 
	 */
	@Override
	protected void initActionBar() {
		// mIsBindPhone must already be read by this point. With its default of false, the reset
		// title is used. The title is set before the parent method runs.
		setTitle(mIsBindPhone ? getString(R.string.set_password) :
			getString(R.string.reset_password));
		super.initActionBar();
		mPersonalView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_activity);
		initView();
	}

	/**
	 * 初始化View
	 * 
	 */
	@Override
	protected void initView() {
		mInputPasswordView = (EditText) findViewById(R.id.et_input_password);
		mInputPasswordAgainView = (EditText) findViewById(R.id.et_input_password_again);
	}
	
	/**
	 * 重置密码点击触发事件：重置密码
	 * 
	 * @param view
	 */
	public void resetPassword(View view) {
		// Same order as registration: an empty password is caught first, then a mismatch. Only
		// when both checks pass is the request sent, using the phone and oid from the Bundle.
		String password = mInputPasswordView.getText().toString();
		if (TextUtils.isEmpty(password)) {
			mInputPasswordView.setError(getString(R.string.password_empty_error));
		} else {
			String passwordAgain = mInputPasswordAgainView.getText().toString();
			if (!TextUtils.equals(password, passwordAgain)) {
				mInputPasswordAgainView.setError(getString(R.string.password_differ_error));
			} else {
				resetPassword(mPhone, password, mCheckOid);
			}
		}
	}
	
	/**
	 * 重置密码
	 * 
	 * @param phone 手机号码
	 * @param password 密码
	 * @param oid 校验通过oid
	 */
	private void resetPassword(String phone, String password,
			String oid) {
        // The phone and oid are sent as they are, even when null.
        CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19007);
        request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
        request.ListParm.add(new PostParam("Password", password, "A01"));
        request.ListParm.add(new PostParam("UserOid", oid, "A01"));
		
		mConnectHelper.requestData(request, new ResponseCallback() {
			
			@Override
			public void onSuccess(String body) {
				ResultEntity entity = ConnectHelper.getInstance(mActivity).getData(body, ResultEntity.class);
				// Same handling as registration. A missing ResultStr skips saving and the toast,
				// and a decrypt or parse failure is shown while the screen stays.
				if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
					try {
						UserInfo userInfo = mConnectHelper.getData(SymmetricMethod.decryptString(entity.ResultStr), UserInfo.class);
						saveUserInfo(userInfo);
					} catch (Exception e) {
						SimpleToast.showToast(getApplicationContext(), getString(R.string.connection_error_no_result));
						return;
					}
					// Bind mode picks the set-password text. Otherwise the reset text is shown.
					SimpleToast.showToast(getApplicationContext(), mIsBindPhone ?
									getString(R.string.set_password_success) : 
									getString(R.string.reset_password_success));
				}
				BasePresenterActivity.startActivity(mActivity, PersonalActivity.class, null,
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
			}
			
			@Override
			public void onFailure(ResponseFailure failure) {
				// A failure only shows the message. The screen stays open so the user can try
				// again.
				SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
			}
		});
	}
	
	/**
	 * 保存用户信息
	 * 
	 * @param userInfo 用户信息
	 */
	private void saveUserInfo(UserInfo userInfo) {
		// Same storage steps as RegisterActivity.saveUserInfo. Errors are caught and shown here,
		// so the caller still shows success and moves on.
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
