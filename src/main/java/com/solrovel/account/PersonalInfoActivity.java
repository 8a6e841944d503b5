/*
 * Lets the signed-in user change the avatar and nickname, open the password screen, and log out.
 * onCreate sets up LoadPictureUtil callbacks so that a picked image goes to cropping, and the
 * cropped Bitmap is stored in mBitmap and shown in the header view. bindView fills the fields from
 * the stored UserInfo. Saving runs on a worker thread: if there is a new avatar, it is written to
 * a file and uploaded first, and the returned name is sent in the update request along with the
 * nickname. A successful update is copied to local storage before the screen closes.
 */
package com.solrovel.account;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BaseCallback;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.utils.BitmapUtils;
import com.solrovel.utils.LoadPictureUtil;
import com.solrovel.view.SimpleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;

/**
 * 修改个人信息Activity
 *
 */
public class PersonalInfoActivity extends BasePresenterActivity {

	private Button mBtnPassword = null;
	private ImageView mHeaderView = null; 				// 头像View
	private TextView mPhoneView = null; 				// 手机号码View
	private EditText mNickView = null; 					// 昵称View
	
	private LoadPictureUtil mLoadPictureUtil = null;	// 加载图片工具类
	/**
	 * Set only by the crop callback. It stays null until the user picks a picture, and while it is
	 * null, saving skips the upload.
	 */
	private Bitmap mBitmap = null; 						// 头像Bitmap
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();			// 图片加载器
	private DisplayImageOptions.Builder mBuilder = new DisplayImageOptions.Builder(); 			// 构建图片加载配置
	/**
	 * One placeholder drawable covers loading, an empty URI and a failed load. Images are cached
	 * in memory and on disk, and their EXIF orientation is applied.
	 */
	private DisplayImageOptions mImageOptions = mBuilder.showImageOnLoading(R.drawable.touxiang2)
			.showImageForEmptyUri(R.drawable.touxiang2).showImageOnFail(R.drawable.touxiang2)
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both callbacks are registered before the layout exists. They use mHeaderView only when
		// run, and that happens through the change-head button that initView wires up.
		mLoadPictureUtil = new LoadPictureUtil(mActivity); 						// 实例化LoadPictureUtil
		mLoadPictureUtil.setPathCallback(new BaseCallback<Uri> () {

			@Override
			public void execute(Uri result) { 			// 加载图片后将Uri传入裁剪图片方法
				mLoadPictureUtil.startCropForResult(result);
			}
			
		});
		mLoadPictureUtil.setBitmapCallback(new BaseCallback<Bitmap>() {

			@Override
			public void execute(Bitmap result) { 					// 获取图片Bitmap
				mBitmap = result;
				mHeaderView.setImageBitmap(result);
			}

		});
		setContentView(R.layout.personal_info_activity);
		initView();
		bindView();
	}
	
	/**
	 * 初始化ActionBar
	 * 
	 */
	@Override
	protected void initActionBar() {
		ActionBar mActionBar = getActionBar();
		// setDisplayOptions(options, mask) changes only the bits in the mask. XOR-ing the current
		// options with 27 therefore flips exactly those bits and leaves the others as they are.
		int change = mActionBar.getDisplayOptions() ^ 27;
		mActionBar.setDisplayOptions(change, 27);
		mActionBar.setCustomView(R.layout.actionbar_personal);	
		
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(getTitle());
		
		ImageView back = (ImageView) findViewById(R.id.iv_actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView menuView = (TextView) findViewById(R.id.tv_actionbar_menu);
		menuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user whose UserType is "1" is refused. Any other type clears the login flags
				// and closes the screen.
				UserInfo objEntity = BizUser.GetUserInfo(mActivity);
				if (TextUtils.equals(objEntity.UserType, "1")) {
					SimpleToast.showToast(mActivity, "单位用户不允许注销");
				} else {
					clearLoginState();
					finish();
				}
			}
		});
	}
	
	/**
	 * 清除登陆状态
	 * 
	 */
	private void clearLoginState() {
		// Only the auto-login setting and the global login flag change here. The stored UserInfo
		// is left in place.
		BizSystem.SetAutoLog(mActivity, "0");
		mBizGlobal.setIsLogin(false);
	}
	
	/**
	 * 初始化View
	 * 
	 */
	@Override
	protected void initView() {
		Button btnChangeHead = (Button) findViewById(R.id.btn_change_head);
		mBtnPassword = (Button) findViewById(R.id.btn_change_password);
		Button btnSave = (Button) findViewById(R.id.btn_save);
		mHeaderView = (ImageView) findViewById(R.id.iv_personal_header);
		mPhoneView = (TextView) findViewById(R.id.tv_personal_phone);
		mNickView = (EditText) findViewById(R.id.et_personl_name);
		
		// 更换头像点击事件
		btnChangeHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoadPictureUtil.showSelectPicDialog(getString(R.string.select_picture));
			}
		});
		
		// 修改密码点击事件
		mBtnPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Without a bound number the user is told to bind one first. Otherwise the number
                // shown in mPhoneView is passed on, with no check oid and bind mode off.
                UserInfo userInfo = BizUser.GetUserInfo(mActivity);
                if (TextUtils.isEmpty(userInfo.UserMobile)) {
					SimpleToast.showToast(mActivity, getString(R.string.bind_phone_first));
                } else {
					BasePresenterActivity.startActivity(mActivity, ResetPasswordActivity.class,
							ResetPasswordActivity.getBundle(mPhoneView.getText().toString(), null, false));
                }
			}
		});
		
		// 保存点击事件
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestSavePersonalInfo(); 			// 请求保存个人信息
			}
		});
	}
	
	/**
	 * 绑定View
	 * 
	 */
	@Override
	protected void bindView() {
		UserInfo userInfo = BizUser.GetUserInfo(mActivity);
		// The avatar URL is the server address, then "UserHeadImages/", then the stored file name.
		// An empty or failed load shows the placeholder from mImageOptions.
		mImageLoader.displayImage(mBizGlobal.getServerIP() + "UserHeadImages/" + userInfo.UserImgUrl, mHeaderView, mImageOptions); 	// 显示头像
		if (TextUtils.isEmpty(userInfo.UserMobile)) {
			mPhoneView.setText(getString(R.string.bind_phone));
			mPhoneView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // Opens ForgetPasswordActivity with its bind flag set.
                    BasePresenterActivity.startActivity(mActivity, ForgetPasswordActivity.class,
							ForgetPasswordActivity.getBundle(true));
				}
			});
		} else {
			mPhoneView.setText(userInfo.UserMobile);
			// Removes any listener set by an earlier bind, so tapping a bound number does nothing.
			mPhoneView.setOnClickListener(null);
		}
		mNickView.setText(userInfo.ExtColumn1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mLoadPictureUtil.onActivityResult(requestCode, resultCode, data)) {
		}
	}
	
    /**
     * 请求保存个人信息
     * 
     */
    private void requestSavePersonalInfo() {
		final UserInfo userInfo = BizUser.GetUserInfo(mActivity);
		// This final object is shared with the worker thread and the response callback, so the
		// success path stores exactly these edited values.
		userInfo.ExtColumn1 = mNickView.getText().toString();
		// With no bound number the field shows the bind prompt, which is no number.
		if (!TextUtils.isEmpty(userInfo.UserMobile)) {
			userInfo.UserMobile = mPhoneView.getText().toString();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (mBitmap != null) {
					// If the path is empty, the upload is skipped without an error and the update
					// goes out with the old avatar name.
					String path = BitmapUtils.savePhoto(mBitmap);
					try {
						if (!TextUtils.isEmpty(path)) {
							// The P query value is the encrypted string ",clientId,userOid",
							// URL-encoded as UTF-8.
							String uploadHost = mBizGlobal.getServerIP() + "/UploadUserImg.ashx"
									+ "?P=" + URLEncoder.encode(SymmetricMethod.encryptString(","
									+ mBizGlobal.getClienId() + "," + mBizGlobal.getUserOid()), "UTF-8");
							// The name returned by the upload replaces UserImgUrl and is sent in
							// the update request below.
							userInfo.UserImgUrl = InternetHelper.uploadFile(uploadHost, path);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Without the uploaded picture the new avatar would be lost, so nothing is saved.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								SimpleToast.showToast(mActivity, getString(R.string.send_picture_failed));
							}
						});
						return;
					}
				}
				mConnectHelper.requestData(BizUser.GetUpdateUser(mActivity, userInfo),
						new ResponseCallback() {
					
					@Override
					public void onSuccess(String body) {
						// The local copy is written only after the server accepts the update. A
						// failed request leaves stored data unchanged and the screen open.
						BizUser.UpdateLocalUser(mActivity, userInfo);
						SimpleToast.showToast(mActivity, getString(R.string.save_success));
						finish();
					}
					
					@Override
					public void onFailure(ResponseFailure failure) {
						SimpleToast.showToast(mActivity, failure.getFailureDesc());
					}
				});
			}
		}).start();
    }
}
