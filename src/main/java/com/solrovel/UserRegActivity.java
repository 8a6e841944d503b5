/*
 * Collects a mobile number, a password and its confirmation, a nickname and an email in a
 * registration form, then submits them to the server. Each field shows a grey hint while it is
 * empty, and the field's focus listener keeps a matching empty flag in step with what is on
 * screen. The register button runs its checks in a fixed order and shows a toast for the first one
 * that fails. Only when every check passes does register() send the request. On success,
 * saveInfo() stores the server-issued id locally and the session is marked as logged in.
 */
package com.solrovel;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.ResultEntity;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

/**
 * 用户注册
 * 
 */
public class UserRegActivity extends BasePresenterActivity {
	private Button btnReg;
	private EditText txtMobile;
	private EditText txtPwd1;
	private EditText txtPwd2;
	private EditText txtNickName;
	private EditText txtMail;
	/**
	 * Each flag is true while its field holds nothing or only its hint text. The field's focus
	 * listener sets it when focus leaves, and it is read both when focus returns and in the
	 * register checks.
	 */
	private Boolean isMobileEmpty = true;
	private Boolean isPwd1Empty = true; 
	private Boolean isPwd2Empty = true;
	private Boolean isNickNameEmpty = true;
	private Boolean isMailEmpty = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreglayout);
		txtMobile = (EditText) findViewById(R.id.txtname);
		txtPwd1 = (EditText) findViewById(R.id.txtpwd1);
		txtPwd2 = (EditText) findViewById(R.id.txtpwd2);
		txtNickName = (EditText) findViewById(R.id.txtnicname);
		txtMail = (EditText) findViewById(R.id.txtmail);
		
		
		// On losing focus, a non-blank value other than the hint is trimmed and written back in
		// black. Otherwise the grey hint is restored and the flag is set. On gaining focus the
		// text turns black, and if the flag is set the hint is cleared so typing starts from
		// empty. For example, typing "  138 " and leaving the field leaves "138" with the flag
		// cleared.
		txtMobile.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText clickEditText = (EditText) v;
				if (!hasFocus) {
					String str = clickEditText.getText().toString().trim();
					if (str.length() > 0 && !str.equals("请输入手机号码")) {
						isMobileEmpty = false;
						clickEditText.setTextColor(0xff000000);
						clickEditText.setText(str);
					
					} else {
						clickEditText.setText("请输入手机号码");
						clickEditText.setTextColor(Color.parseColor("#787878"));
						isMobileEmpty = true;
					
					}
				} else {
					clickEditText.setTextColor(0xff000000);
					if (isMobileEmpty) {
						clickEditText.setText("");
					}
				}
			}
		});
			
		
		
		// Same hint scheme as the mobile field, but it also switches input type. The hint is shown
		// with the visible-password type so it can be read. On focus the field becomes a masked
		// text password before the hint is cleared.
		txtPwd1.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText clickEditText = (EditText) v;
				if (!hasFocus) {
					String str = clickEditText.getText().toString().trim();
					if (str.length() > 0 && !str.equals("请输入密码")) {
						isPwd1Empty = false;
						clickEditText.setTextColor(0xff000000);
						clickEditText.setText(str);
					} else {
						clickEditText.setText("请输入密码");
						clickEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						clickEditText.setTextColor(Color.parseColor("#787878"));
						isPwd1Empty = true;
					}
				} else {
					clickEditText.setTextColor(0xff000000);
					clickEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					
					if (isPwd1Empty) {
						clickEditText.setText("");
					}
				}
			}
		});
		
		
		// Mirrors the first password field, with its own hint text and its own flag.
		txtPwd2.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText clickEditText = (EditText) v;
				if (!hasFocus) {
					String str = clickEditText.getText().toString().trim();
					if (str.length() > 0 && !str.equals("请输入确认密码")) {
						isPwd2Empty = false;
						clickEditText.setTextColor(0xff000000);
						clickEditText.setText(str);
					} else {
						clickEditText.setText("请输入确认密码");
						clickEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						clickEditText.setTextColor(Color.parseColor("#787878"));
						isPwd2Empty = true;
					}
				} else {
					clickEditText.setTextColor(0xff000000);
					clickEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					
					if (isPwd2Empty) {
						clickEditText.setText("");
					}
				}
			}
		});
		
		// Same hint scheme as the mobile field, with no input type change; the email field below
		// follows the same pattern.
		txtNickName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText clickEditText = (EditText) v;
				if (!hasFocus) {
					String str = clickEditText.getText().toString().trim();
					if (str.length() > 0 && !str.equals("请输入昵称")) {
						isNickNameEmpty = false;
						clickEditText.setTextColor(0xff000000);
						clickEditText.setText(str);
					} else {
						clickEditText.setText("请输入昵称");
						clickEditText.setTextColor(Color.parseColor("#787878"));
						isNickNameEmpty = true;
					}
				} else {
					clickEditText.setTextColor(0xff000000);
					if (isNickNameEmpty) {
						clickEditText.setText("");
					}
				}
			}
		});
		
		txtMail.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText clickEditText = (EditText) v;
				if (!hasFocus) {
					String str = clickEditText.getText().toString().trim();
					if (str.length() > 0 && !str.equals("请输入电子邮箱")) {
						isMailEmpty = false;
						clickEditText.setTextColor(0xff000000);
						clickEditText.setText(str);
					} else {
						clickEditText.setText("请输入电子邮箱");
						clickEditText.setTextColor(Color.parseColor("#787878"));
						isMailEmpty = true;
					}
				} else {
					clickEditText.setTextColor(0xff000000);
					if (isMailEmpty) {
						clickEditText.setText("");
					}
				}
			}
		});
		
		btnReg = (Button) findViewById(R.id.btnreg);
		btnReg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// A field counts as missing when its flag is set and it is empty, or when it still
				// shows its hint. The checks run in this order: mobile, mobile length, prefix,
				// password, confirmation, nickname, email, then password match.
				if ((isMobileEmpty && txtMobile.getText().length() == 0) || txtMobile.getText().toString().equals("请输入手机号码")) {
					Toast.makeText(UserRegActivity.this,"请输入手机号码", Toast.LENGTH_LONG).show();
					
				}else if(txtMobile.getText().toString().length() < 11){
					Toast.makeText(UserRegActivity.this,"请输入正确的手机号码", Toast.LENGTH_LONG).show();
					
				}else{
					// The length test above guarantees at least 11 characters, so taking the first
					// two cannot go out of range. Only numbers starting 13, 15 or 18 pass; a
					// number starting "14" gets the same toast as a short number.
					String stMobile = txtMobile.getText().toString().substring(0, 2);
					if(!stMobile.equals("13") && !stMobile.equals("15") && !stMobile.equals("18")){
						Toast.makeText(UserRegActivity.this,"请输入正确的手机号码", Toast.LENGTH_LONG).show();
						
					}else{
						//密码
						if ((isPwd1Empty && txtPwd1.getText().length() == 0) 
								|| txtPwd1.getText().toString().equals("请输入密码")) {
							Toast.makeText(UserRegActivity.this,"请输入密码", Toast.LENGTH_LONG).show();
		
						}else if ((isPwd2Empty && txtPwd2.getText().length() == 0) 
								|| txtPwd2.getText().toString().equals("请输入确认密码")) {
							Toast.makeText(UserRegActivity.this,"请输入确认密码", Toast.LENGTH_LONG).show();
		
						}else if ((isNickNameEmpty && txtNickName.getText().length() == 0) 
								|| txtNickName.getText().toString().equals("请输入昵称")) {
							Toast.makeText(UserRegActivity.this,"请输入昵称", Toast.LENGTH_LONG).show();
	
						}else if ((isMailEmpty && txtMail.getText().length() == 0) 
								|| txtMail.getText().toString().equals("请输入电子邮箱")) {
							Toast.makeText(UserRegActivity.this,"请输入电子邮箱", Toast.LENGTH_LONG).show();
	
						}else if(!TextUtils.equals(txtPwd1.getText().toString(),txtPwd2.getText().toString())){
							Toast.makeText(UserRegActivity.this,"两次输入的密码不一致", Toast.LENGTH_LONG).show();
					
						}else{
							//注册提交
							register();
							
						}
						
					}
					
				}
			
			}
		});
		
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// Hides the personal view of the base class's action bar on this screen.
		mPersonalView.setVisibility(View.GONE);
	}

	/**
	 * //保存用户注册信息
	 * 
	 * @param userId
	 *            //用户全局id
	 */
	private void saveInfo(String userId) { 

		// Builds the local user record from the current form text plus the server-issued id. Both
		// "1" flags are the same fixed values for every new registration.
		UserInfo userEntity = new UserInfo();
		userEntity.UserId = userId;//全局id
		userEntity.UserMobile = txtMobile.getText().toString();
		userEntity.IsCanSay = "1";
		userEntity.UserState = "1";
		userEntity.ExtColumn1 = txtNickName.getText().toString();//昵称
		userEntity.ExtColumn2 = txtMail.getText().toString();
		BizUser.SaveUserInfo(mActivity,userEntity);

		//保存一个注册完成过的标记
		try {
			// A failure while setting the registration marker is printed and swallowed, so
			// saveInfo() still returns normally after the user record has been saved.
			BizSystem.SetUserReged(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * 提交注册信息
	 */
	private void register() {
		// Reads the raw field texts. The click handler has already ruled out hint texts and
		// mismatched passwords before calling here.
		String strMobile = txtMobile.getText().toString();
		String strName = txtNickName.getText().toString();
		String strPwd = txtPwd1.getText().toString();
		String strMail = txtMail.getText().toString();

		CmdEntity request = BizUser.RegUser(mActivity, strMobile, strName,strPwd, strMail);
		mConnectHelper.requestData(request, new ResponseCallback() {

			@Override public void onSuccess(String response) {
				// ResultList of the parsed result carries the new user's id; it is used both as
				// the stored user id and as the global user oid.
				ResultEntity resultEntity = mConnectHelper.getData(response, ResultEntity.class);
				// Nothing is stored, shown or returned to the caller when the response is null or
				// carries no id.
				if(response==null || TextUtils.isEmpty(resultEntity.ResultList)){
					return;

				}
				// The steps run in order: save the user record, enable auto login, set the global
				// id and login flag, reload the system config, show the server message, then set
				// result code 1 for the caller. An exception at any step skips the rest and is
				// only printed.
				try {
					saveInfo(resultEntity.ResultList);//保存用户信息
					BizSystem.SetAutoLog(mActivity, "1");
					mBizGlobal.setUserOid(resultEntity.ResultList);
					mBizGlobal.setIsLogin(true);//全局变量记录
					mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
					SimpleToast.showToast(mActivity, resultEntity.ResultStr);//显示成功提示
					setResult(1);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailure(ResponseFailure failure) {
				// Shows the failure text and leaves the form as entered, so the user can submit
				// again.
				SimpleToast.showToast(mActivity, failure.getFailureDesc());//显示错误
			}
		});
	}
}
