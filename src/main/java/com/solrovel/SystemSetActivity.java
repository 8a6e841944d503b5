/*
 * Settings screen that shows and saves two switches, shows and clears the cache size, shows the
 * app version and checks for a newer one. Each switch saves its value through BizSystem, then
 * reloads the whole config into the shared BizGlobal so the in-memory copy matches what was saved.
 * The update check sends its request through doAsync and hands the result string to a callback.
 * The callback either reports an error, reports no update, or decrypts and parses the version info
 * and offers to start UpdateService with the download path.
 */
package com.solrovel;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.controls.SwitchButton;
import com.solrovel.entity.VersionInfo;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.helper.UpdateService;

import java.io.File;
import java.util.concurrent.Callable;

public class SystemSetActivity extends BaseActivity {
	private SwitchButton swShowPic;
	private SwitchButton swReceiveMsg;
	private TextView txtVersion;
	private Button btnCheckUpdate;
	private TextView txtCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syssetlayout);
		initActionBar();

		// The application object is cast to BizGlobal, so the app's application class must be
		// BizGlobal or this cast throws; it holds the config that both switches read and refresh.
		final BizGlobal bizglobal = (BizGlobal) this.getApplicationContext();
		swShowPic = (SwitchButton) this.findViewById(R.id.switchButton1);
		swShowPic
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							// The show-pictures value is stored inverted: checked saves "2" and
							// unchecked saves "1", which matches the negated "1" test used to set
							// the initial state below.
							BizSystem.SetSystemisShowPic(
									SystemSetActivity.this, isChecked ? "2"
											: "1");
							bizglobal.setSystemConfig(new BizSystem()
									.GetSystemConfig(SystemSetActivity.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		swReceiveMsg = (SwitchButton) this.findViewById(R.id.switchButton2);
		swReceiveMsg
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							// Unlike the picture switch, receive-messages stores "1" for checked
							// and "2" for unchecked.
							BizSystem.SetSystemisReceiveMsg(
									SystemSetActivity.this, isChecked ? "1"
											: "2");
							bizglobal.setSystemConfig(new BizSystem()
									.GetSystemConfig(SystemSetActivity.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		TextView tvCopyRight = (TextView) this.findViewById(R.id.textView4);
		tvCopyRight.setText(this.getResources().getString(R.string.copyright));

		swReceiveMsg
				.setChecked(bizglobal.getSystemConfig().ReceiveMsg.equals("1"));
		// Negated because "1" means pictures are off, so IsShowPic "2" shows the switch as
		// checked.
		swShowPic
				.setChecked(!bizglobal.getSystemConfig().IsShowPic.equals("1"));
		//清理缓存
		txtCache=(TextView)findViewById(R.id.txt_Cache);
		// Kept final so the click handler deletes and re-measures this same cache path.
		final File f=new File(FileHelper.GetSavedCachePath());
		try {
			// Any failure reading or formatting the size shows a fallback label instead of a
			// number.
			txtCache.setText(FileHelper.FormatFileSize(FileHelper.getFileSize(f)));
		} catch (Exception e1) {
			txtCache.setText("无法读取");
		}
		 this.findViewById(R.id.RelativeLayout02).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					FileHelper.DeleteFile(f);
					Toast.makeText(SystemSetActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
					// The size is measured again after deleting, so the label shows whatever
					// remains rather than assuming zero.
					txtCache.setText(FileHelper.FormatFileSize(FileHelper.getFileSize(f)));
				} catch (Exception e) {
					Toast.makeText(SystemSetActivity.this, "清除失败，请稍候再试", Toast.LENGTH_SHORT).show();
				}
			}
			 
		 });
		
		//版本检测
		txtVersion = (TextView) this.findViewById(R.id.textView3);
		try {
			// A version name of "2.1" is shown as "(V2.1)"; if the package lookup fails, the label
			// is left blank.
			txtVersion.setText("(V" + CmdHelper.getAppVersionName(this)
					+ ")");
		} catch (PackageManager.NameNotFoundException e) {
			txtVersion.setText("");
		}
		btnCheckUpdate = (Button) this.findViewById(R.id.button2);
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// call() performs the version request and its return value is passed to
					// onCallback below.
					doAsync(new Callable<String>() {
						@Override
						public String call() throws Exception {
							String s = null; // 请求出错时为 null
							try {
								RealResultEntity obj = CmdHelper.GetResult(
										BizUser.GetVersionCmd(SystemSetActivity.this),
										SystemSetActivity.this);
								s = obj.resultEntity.ResultStr;
							} catch (Exception e) {
							}
							// Any exception from the request or result leaves s null, which the
							// callback reports as an error.
							return s;
						}
					}, new com.solrovel.base.Callback<String>() {

						@Override
						public void onCallback(String resu) {
							try {
								// Three outcomes: null means the request failed, an empty string
								// means the server offers no update, and anything else is an
								// encrypted version payload.
								if (resu == null) {
									Toast.makeText(SystemSetActivity.this,
											"更新检查出错，请稍候再试",
											Toast.LENGTH_LONG).show();
								} else if (resu.equals("")) {
									Toast.makeText(
											SystemSetActivity.this,
											"当前无版本可以更新",
											Toast.LENGTH_LONG).show();
								} else {
									// The payload must be decrypted before it can be parsed as
									// JSON into VersionInfo.
									resu = SymmetricMethod.decryptString(resu);
									final VersionInfo v = JsonHelper
											.parseObject(resu,
													VersionInfo.class);
									// Only a strictly higher code prompts; for example,
									// versionCode 12 against getAppNo 11 opens the dialog, while
									// 11 against 11 shows the up-to-date toast.
									if (v.versionCode > bizglobal.getAppNo()) {
										AlertDialog dialog = DialogTool
												.CreateAlterDialog(
														SystemSetActivity.this,
														"发现新版本"
																+ v.versionName
																+ ",是否立即更新?",
														SystemSetActivity.this
																.getResources()
																.getString(
																		R.string.app_name)
																+ "版本升级",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// 更新
																Intent updateIntent = new Intent(
																		SystemSetActivity.this,
																		UpdateService.class);
																// UpdateService reads the APK location from the
																// "DownFileUrl" extra.
																updateIntent
																		.putExtra(
																				"DownFileUrl",
																				v.apkPath);
																SystemSetActivity.this
																		.startService(updateIntent);

																dialog.dismiss();
															}
														},
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();
															}
														}, "立即更新", "以后再说");
										dialog.show();
									} else {
										Toast.makeText(
												SystemSetActivity.this,
												"您的版本为最新版本，无需更新",
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
								// Decryption or parse failures show the same message as a failed
								// request.
								Toast.makeText(SystemSetActivity.this,
										"更新检查出错，请稍候再试",
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}  catch (Exception e) {
					Toast.makeText(SystemSetActivity.this,
							"更新检查出错，请稍候再试",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
		private void initActionBar() {
			ActionBar mActionBar = getActionBar();
			int flags = ActionBar.DISPLAY_SHOW_CUSTOM
					| ActionBar.DISPLAY_SHOW_TITLE
					| ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_USE_LOGO;
			// setDisplayOptions only changes the bits in the mask, and the new value is the
			// current value XOR flags, so each of the four flags is flipped; for example, a title
			// that was shown is hidden and a custom view that was off is turned on.
			mActionBar.setDisplayOptions(
					mActionBar.getDisplayOptions() ^ flags, flags);
			mActionBar.setCustomView(R.layout.actionbar_news_normal);

			// These views live in the custom action bar layout, so they are looked up only after
			// setCustomView has inflated it.
			TextView title = (TextView) this.findViewById(R.id.tv_actionbar_title);
			title.setText(this.getTitle());
			ImageView back = (ImageView) this.findViewById(R.id.iv_actionbar_back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The back icon closes this screen.
					SystemSetActivity.this.finish();
				}
			});
			View personal = this.findViewById(R.id.iv_actionbar_personal);
			// The personal icon in the shared action bar layout is hidden on this screen.
			personal.setVisibility(View.GONE);
	}
}
