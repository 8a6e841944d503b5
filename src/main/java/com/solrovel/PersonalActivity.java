/*
 * Shows and edits the signed-in user's profile (name, mobile, mail) and head image. onCreate fills
 * the fields from the user stored by BizUser and loads the current head image in the background
 * through doAsync. Changing the image is a chain of results: showDialog starts the gallery or the
 * camera, onActivityResult sends the image to a crop activity, and getImageToView writes the
 * cropped bitmap to a PNG, puts its path in the ImageView tag and sets imgIsChange. Save uploads
 * that file only when the flag is set, then sends the update and returns result codes 901 (saved)
 * or 902 (logout) to the caller.
 */
package com.solrovel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.base.Callback;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.GuidCreator;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.helper.SysTools;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class PersonalActivity extends BaseActivity {

	private ImageView faceImage;
	/**
	 * Index 0 opens the gallery and index 1 the camera, matching the cases of the switch in
	 * showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	/**
	 * The three request codes tell onActivityResult whether a gallery pick, a camera capture or a
	 * crop has returned.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Static so the camera branch of showDialog, onActivityResult and getImageToView all see the
	 * same path and name; getImageToView overwrites both with the PNG's location.
	 */
	private static String strPath; // 图片路径
	private static String strFileName; // 图片名
	private Button btn_ResetPwd;
	private Button btn_Save;
	private Button btn_Select;
	private EditText txtUserName;
	private EditText txtUserMobile;
	private EditText txtUserMail;
	private BizGlobal bizglobal;
	/**
	 * Set only after getImageToView has written the cropped PNG, and cleared after a successful
	 * save so the same file is not uploaded again.
	 */
	private boolean imgIsChange = false; // 默认图片没有更改

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personlayout);
		initActionBar();

		// 获取和设置信息
		txtUserName = (EditText) findViewById(R.id.txt_Name);
		txtUserMobile = (EditText) findViewById(R.id.txt_Num);
		txtUserMail = (EditText) findViewById(R.id.txt_Mail);
		// Final so the anonymous Callable below can read UserImgUrl to build the image URL.
		final UserInfo user = BizUser.GetUserInfo(PersonalActivity.this);
		txtUserName.setText(user.ExtColumn1);
		txtUserMobile.setText(user.UserMobile);
		txtUserMail.setText(user.ExtColumn2);
		bizglobal = (BizGlobal) getApplicationContext();

		// 修改头像
		btn_Select = (Button) findViewById(R.id.Button01);
		btn_Select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		faceImage = (ImageView) findViewById(R.id.img01);
		// 自定义handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				faceImage.setImageDrawable((Drawable) msg.obj);
			}
		};
		doAsync(new Callable<Drawable>() {
			@Override
			public Drawable call() throws Exception {
				BizGlobal bizglobal = (BizGlobal) getApplicationContext();
				// The URL is the server address, then "UserHeadImages/", then the stored image
				// name.
				return SyncImageLoader.loadImageFromUrl(PersonalActivity.this,
						bizglobal.getServerIP() + "UserHeadImages/"
								+ user.UserImgUrl);
			}
		}, new Callback<Drawable>() {
			public void onCallback(Drawable resu) {
				handler.obtainMessage(0, resu).sendToTarget();
			}
		});

		// 保存信息
		btn_Save = (Button) findViewById(R.id.btn_Save);
		btn_Save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					doAsync(new Callable<String>() {
						@Override
						public String call() throws Exception {
							try {
								UserInfo user = BizUser
										.GetUserInfo(PersonalActivity.this);
								// The new object carries only the id, the three edited fields and
								// the image URL; no other stored field is copied.
								UserInfo newUser = new UserInfo();
								newUser.UserId = user.UserId;
								newUser.ExtColumn1 = txtUserName.getText()
										.toString();
								newUser.ExtColumn2 = txtUserMail.getText()
										.toString();
								newUser.UserMobile = txtUserMobile.getText()
										.toString();
								if (imgIsChange) {
									String imgPath = faceImage.getTag()
											.toString();
									String signature = "";

									// 上传加密参数
									String encryptStr = URLEncoder.encode(
											SymmetricMethod.encryptString(signature +
											"," + bizglobal.getClienId() + "," +
											bizglobal.getUserOid()), "UTF-8");

									// The value returned by uploadFile becomes the new image URL;
									// without a changed image the stored URL is kept.
									newUser.UserImgUrl = InternetHelper
											.uploadFile(
													bizglobal.getServerIP()
															+ "/UploadUserImg.ashx?P="
															+ encryptStr,
													imgPath);

								} else {
									newUser.UserImgUrl = user.UserImgUrl;
								}
								RealResultEntity objEntity = CmdHelper.GetResult(
										BizUser.GetUpdateUser(
												PersonalActivity.this, newUser),
										PersonalActivity.this);
								// The local copy is updated only on "OK", so "EXISTS" or any other
								// reply leaves the stored profile as it was.
								if (objEntity.resultEntity.ResultStr.equals("OK")) {
									BizUser.UpdateLocalUser(
											PersonalActivity.this, newUser);
								}
								return objEntity.resultEntity.ResultStr;

							} catch (Exception e) {
								// An exception's message ("null" when it has none) is returned instead
								// of a result code, and the callback treats it as a generic failure.
								return String.valueOf(e.getMessage());
							}
						}
					}, new Callback<String>() {
						@Override
						public void onCallback(String resu) {
							if (resu.equals("OK")) {
								Toast.makeText(PersonalActivity.this, "信息修改成功", Toast.LENGTH_SHORT)
										.show();
								imgIsChange = false; // 图片已保存，不再重复上传
								// 901 tells the calling screen that the profile was saved.
								setResult(901);
							} else if (resu.equals("EXISTS")) {
								Toast.makeText(PersonalActivity.this,
										"手机号已经被他人使用，不能修改，请重试" + resu, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(PersonalActivity.this,
										"信息修改失败，请稍候再试", Toast.LENGTH_SHORT).show();
							}

						}
					});

				} catch (Exception e) {
					// Reached only if scheduling the task throws; errors inside call() are caught
					// there and come back as a result string.
					Toast.makeText(PersonalActivity.this, "信息修改失败，请稍候再试", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		btn_ResetPwd = (Button) findViewById(R.id.button2);
		btn_ResetPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resetIntent = new Intent(PersonalActivity.this,
						ResetPwdActivity.class);
				PersonalActivity.this.startActivity(resetIntent);
			}
		});
	}

	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		int flags = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO;
		// setDisplayOptions(options, mask) changes only the bits in mask, and XOR flips each of
		// the four flags: if none was set, all four become set.
		mActionBar.setDisplayOptions(mActionBar.getDisplayOptions()
				^ flags, flags);
		mActionBar.setCustomView(R.layout.actionbar_personal);

		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		title.setText(this.getTitle());
		ImageView back = (ImageView) findViewById(R.id.iv_actionbar_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 退出
		TextView mPersonalView = (TextView) findViewById(R.id.tv_actionbar_menu);
		mPersonalView.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				UserInfo objEntity = BizUser
						.GetUserInfo(PersonalActivity.this);
				// "0" returns 902 so the caller can log out; "1" is refused with a message; any
				// other type does nothing.
				if (objEntity.UserType.equals("0")) {
					setResult(902);
					finish();
				} else if (objEntity.UserType.equals("1")) {
					Toast.makeText(PersonalActivity.this, "单位用户不允许注销",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 显示选择对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Without an SD card strPath keeps its earlier value, which is null if
							// no path was ever set.
							if (FileHelper.ExistSDCard()) {
								strPath = FileHelper.GetSavedCachePath()
										+ "ImgTemp/";
							}
							// A GUID with its dashes removed, upper-cased, plus ".jpg", gives each
							// capture a fresh file name.
							strFileName = new GuidCreator().toString()
									.replace("-", "").toUpperCase() + ".jpg";
							// With EXTRA_OUTPUT the camera writes the photo to this file, so
							// onActivityResult reads it from the file rather than from the result
							// intent.
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(strPath, strFileName)));
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored for all three request codes.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (SysTools.hasSdcard()) {
					// strPath already ends with "/", so the path has a double slash, which File
					// normalizes.
					File tempFile = new File(strPath + "/" + strFileName);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(PersonalActivity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The crop result is read only when an intent came back.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 截取原图
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop scaled to 320 by 320; "return-data" set to true makes the cropped
		// bitmap come back in the result's "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true"); // 开启裁剪
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320); // 输出图片大小
		intent.putExtra("outputY", 320);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 获制保存裁剪的图片，并给imageview赋值
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The "data" extra holds the cropped bitmap requested by startPhotoZoom.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			strPath = FileHelper.GetSavedCachePath() + "ImgTemp/"; // 获取到存放图像的相对路径
			strFileName = new GuidCreator().toString().replace("-", "")
					.toUpperCase()
					+ ".png";
			File headphoto = new File(strPath, strFileName);
			try {
				// createNewFile throws if the ImgTemp folder does not exist; the catch below then
				// leaves the head image unchanged.
				headphoto.createNewFile();
				FileOutputStream fOut = new FileOutputStream(headphoto);
				// The finally block closes the stream even when compress or flush throws.
				try {
					// PNG is lossless, so the quality value 100 is ignored.
					photo.compress(Bitmap.CompressFormat.PNG, 100, fOut); // 把Bitmap对象解析成流
					fOut.flush();
				} finally {
					fOut.close();
				}
			} catch (Exception e) {
				// On failure the image view, its tag and imgIsChange all keep their earlier
				// values.
				return; // 图片未能保存，头像不作更改
			}
			faceImage.setImageDrawable(drawable);
			// Save reads this tag as the path of the file to upload.
			faceImage.setTag(strPath + "/" + strFileName);
			imgIsChange = true; // 修改成功了
		}
	}

}
