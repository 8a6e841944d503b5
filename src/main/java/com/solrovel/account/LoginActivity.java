/*
 * Signs a user in with phone and password, or sends a WeChat authorization request, and links to
 * registration and password recovery. A successful login response carries a ResultStr that is
 * decrypted with SymmetricMethod and parsed into a UserInfo. That UserInfo is stored through
 * BizUser and BizSystem and copied into mBizGlobal; then PersonalActivity opens and this screen
 * finishes. The phone field is prefilled from the stored user, and a RESULT_OK returned from
 * RegisterActivity also closes this screen.
 */
package com.solrovel.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 登录页
 */
public class LoginActivity extends BasePresenterActivity {

    private EditText mInputPhoneView = null;
    private EditText mInputPasswordView = null;
    private TextView mForgetPasswordView = null;
    /**
     * The value only has to match the check in onActivityResult.
     */
    private static final int REQUEST_CODE_REGISTER = 1000;

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mPersonalView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initView();
    }

    /**
     * 初始化View
     */
    protected void initView() {
        mInputPhoneView = (EditText) findViewById(R.id.et_input_phone);
        mInputPasswordView = (EditText) findViewById(R.id.et_input_password);
        mForgetPasswordView = (TextView) findViewById(R.id.tv_login_forget_password);
        // setFlags replaces all of the paint's flags with UNDERLINE_TEXT_FLAG rather than adding
        // it to the existing ones.
        mForgetPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

        loadLoginInfo();
    }

    /**
     * 登录
     *
     * @param view
     */
    public void login(View view) {
        final String phone = mInputPhoneView.getText().toString();
        // The phone is checked before the password, so each tap marks at most one field with an
        // error. No request is sent until both fields are non-empty.
        if (TextUtils.isEmpty(phone)) {
            mInputPhoneView.setError(getString(R.string.phone_empty_error));
        } else {
            String password = mInputPasswordView.getText().toString();
            if (TextUtils.isEmpty(password)) {
                mInputPasswordView.setError(getString(R.string.password_empty_error));
            } else {
                login(phone, password);
            }
        }
    }

    /**
     * 注册
     *
     * @param view
     */
    public void register(View view) {
        startActivityForResult(mActivity, RegisterActivity.class, null, REQUEST_CODE_REGISTER);
    }

    /**
     * 忘记密码
     *
     * @param view
     */
    public void forgetPassword(View view) {
        startActivity(mActivity, ForgetPasswordActivity.class, null);
    }

    private void login(String phone, String password) {
        mDialogUtils.showProgressDialog(getString(R.string.logining));
        CmdEntity request = BizUser.getCmdEntity(mBizGlobal, 19004);
        request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
        request.ListParm.add(new PostParam("Password", password, "A01"));
        mConnectHelper.requestData(request, new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The progress dialog opened above is closed on success here and on
                        // failure in onFailure.
                        mDialogUtils.closeProgressDialog();
                        ResultEntity resultEntity = mConnectHelper.getData(response, ResultEntity.class);
                        // Every path that yields no usable UserInfo shows the same no-result toast
                        // and returns before navigating. This covers a null result, an empty
                        // ResultStr, an exception while decrypting or parsing, and a null parse
                        // result.
                        if (resultEntity != null && !TextUtils.isEmpty(resultEntity.ResultStr)) {
                            UserInfo userInfo;
                            try {
                                String decryptStr = SymmetricMethod.decryptString(resultEntity.ResultStr);
                                userInfo = mConnectHelper.getData(decryptStr, UserInfo.class);
                                if (userInfo == null) {
                                    SimpleToast.showToast(getApplicationContext(), getString(R.string.connection_error_no_result));
                                    return;
                                }
                                // saveUserInfo catches its own exceptions, so a failed save still
                                // falls through to the success toast and the navigation.
                                saveUserInfo(userInfo);
                            } catch (Exception e) {
                                SimpleToast.showToast(getApplicationContext(), getString(R.string.connection_error_no_result));
                                return;
                            }
                            SimpleToast.showToast(getApplicationContext(), getString(R.string.login_success));
                        } else {
                            SimpleToast.showToast(getApplicationContext(), getString(R.string.connection_error_no_result));
                            return;
                        }
                        // CLEAR_TOP drops any activities above an existing PersonalActivity, and
                        // finish() removes this screen in either case.
                        startActivity(mActivity, PersonalActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                    }

                    @Override
                    public void onFailure(ResponseFailure failure) {
                        SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
                        mDialogUtils.closeProgressDialog();
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );
    }

    /**
     * Forces IsCanSay and UserState to "1" before persisting the user. It then records the
     * registered and auto-login flags and reloads the system config into mBizGlobal; the user id
     * and login flag are set last. An exception is shown as a toast of its message and is not
     * rethrown.
     */
    private void saveUserInfo(UserInfo userInfo) {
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

    /**
     * 微信登录
     *
     * @param view
     */
    public void weChatLogin(View view) {
        // The same app id string is used both to create the API and to register the app.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        // If the WeChat app is not installed, only a toast is shown. Otherwise an auth request
        // asking for the snsapi_userinfo scope is sent, with state "weixin".
        if (!wxapi.isWXAppInstalled()) {
            SimpleToast.showToast(mActivity, getString(R.string.no_wechat));
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "weixin";
            wxapi.sendReq(req);
        }
    }

    /**
     * 加载登录信息
     */
    private void loadLoginInfo() {
        // Prefills only the phone field; the password field is left empty.
        UserInfo userEntity = BizUser.GetUserInfo(mActivity);

        mInputPhoneView.setText(userEntity.UserMobile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves the login screen open.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            finish();
        }
    }
}
