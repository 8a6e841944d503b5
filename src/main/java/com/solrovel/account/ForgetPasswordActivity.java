/*
 * Runs the verification-code step for either resetting a forgotten password or binding a phone,
 * chosen by the boolean extra that getBundle builds. The user enters a phone number and requests a
 * code; after a successful request, a Timer countdown disables the code button. next() then sends
 * the phone and code, and a non-empty ResultStr is handed with the phone to ResetPasswordActivity.
 * The mIsBindPhone flag picks the title and both command ids. mTimer and mTask are shared between
 * startCountDown, the tick task and beforeDestroy.
 */
package com.solrovel.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solrovel.R;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BasePresenterActivity {

    private EditText mInputPhoneView = null;
    private EditText mInputVerificationCodeView = null;
    private Button mGetVerificationCodeView = null;
    private boolean mIsBindPhone = false;
    private static final String EXTRA_IS_BIND_PHONE = "is_bind_phone";

    /**
     * The first Timer and mTask are never scheduled. startCountDown swaps in new ones each time it
     * runs.
     */
    private Timer mTimer = new Timer();
    private int mCountDownTime = 60;
    private TimerTask mTask = newCountDownTask();

    /**
     * The Timer runs each tick on its own thread, so the tick posts its work to the UI thread
     * before touching the button. The count is decremented before it is checked. Starting at 60,
     * ticks show 59 down to 0, and the 61st tick reaches -1, cancels the timer and restores the
     * button about 61 seconds after scheduling.
     */
    private TimerTask newCountDownTask() {
        return new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCountDownTime--;
                        mGetVerificationCodeView.setText(getString(R.string.verification_wait, mCountDownTime));
                        if (mCountDownTime < 0) {
                            // Cancels whichever Timer mTimer currently holds. This is the Timer
                            // running this task, because startCountDown always replaces both
                            // together.
                            mTimer.cancel();
                            mGetVerificationCodeView.setEnabled(true);
                            mGetVerificationCodeView.setText(getString(R.string.verification_code));
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds the extras that initBundle reads under the same key. Without extras, mIsBindPhone
     * stays false and the screen works in forgot-password mode.
     */
    public static Bundle getBundle(boolean isBindPhone) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_BIND_PHONE, isBindPhone);
        return bundle;
    }

    @Override
    protected void initBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsBindPhone = bundle.getBoolean(EXTRA_IS_BIND_PHONE);
        }
    }

    @Override
    protected void initActionBar() {
        // The title reads mIsBindPhone, so it reflects the extras only once initBundle has filled
        // that flag.
        setTitle(mIsBindPhone ? getString(R.string.bind_phone) : getString(R.string.forget_password));
        super.initActionBar();
        mPersonalView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);
        initView();
    }

    @Override
    protected void beforeDestroy() {
        // Cancelling here stops pending ticks, so the task stops posting updates to a destroyed
        // activity.
        mTimer.cancel();
    }

    /**
     * 初始化View
     */
    protected void initView() {
        mInputPhoneView = (EditText) findViewById(R.id.et_input_phone);
        mInputVerificationCodeView = (EditText) findViewById(R.id.et_input_verification_code);
        mGetVerificationCodeView = (Button) findViewById(R.id.tv_get_verification_code);
    }

    /**
     * 获取验证码
     *
     * @param view
     */
    public void getVerificationCode(View view) {
        String phone = mInputPhoneView.getText().toString();
        // An empty phone only marks the field with an error, and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            mInputPhoneView.setError(getString(R.string.phone_empty_error));
        } else {
            getVerificationCode(phone);
        }
    }

    private void startCountDown() {
        // A cancelled Timer and an already scheduled TimerTask cannot be reused
        mTimer.cancel();
        mTimer = new Timer();
        mCountDownTime = 60;
        mTask = newCountDownTask();
        // The first tick comes after one second, then one every second. The button stays disabled
        // until the tick that reaches -1.
        mTimer.schedule(mTask, 1000, 1000);
        mGetVerificationCodeView.setEnabled(false);
    }

    /**
     * 下一步
     *
     * @param view
     */
    public void next(View view) {
        final String phone = mInputPhoneView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            mInputPhoneView.setError(getString(R.string.phone_empty_error));
        } else {
            final String verificationCode = mInputVerificationCodeView.getText().toString();
            if (TextUtils.isEmpty(verificationCode)) {
                mInputVerificationCodeView.setError(getString(R.string.verification_code_error));
            } else {
                checkAccount(phone, verificationCode);
            }
        }
    }

    private void checkAccount(final String phone, String verificationCode) {
        // Bind mode and reset mode use different command ids for the same phone-and-code check.
        int cmdId = mIsBindPhone ? 19011 : 19008;
        CmdEntity request = BizUser.getCmdEntity(mBizGlobal, cmdId);
        request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
        request.ListParm.add(new PostParam("Code", verificationCode, "A01"));
        mConnectHelper.requestData(request, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ResultEntity resultEntity = ConnectHelper.getInstance(mActivity).getData(response, ResultEntity.class);
                // A missing result or an empty ResultStr ends the flow here with no message, and
                // the user stays on this screen.
                if (resultEntity == null || TextUtils.isEmpty(resultEntity.ResultStr)) {
                    return;
                }
                // The server's ResultStr is passed on unchanged to ResetPasswordActivity, together
                // with the phone and the mode.
                Bundle bundle = ResetPasswordActivity.getBundle(phone, resultEntity.ResultStr, mIsBindPhone);
                startActivity(mActivity, ResetPasswordActivity.class, bundle);
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
            }
        });
    }

    private void getVerificationCode(String phone) {
        int cmdId = mIsBindPhone ? 19010 : 19006;
        CmdEntity request = BizUser.getCmdEntity(mBizGlobal, cmdId);
        request.ListParm.add(new PostParam("MobileNumber", phone, "A01"));
        mConnectHelper.requestData(request, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The countdown starts only after the request succeeds. On failure the button
                // stays enabled, so the user can try again at once.
                startCountDown();
            }

            @Override
            public void onFailure(ResponseFailure failure) {
                SimpleToast.showToast(getApplicationContext(), failure.getFailureDesc());
            }
        });
    }
}
