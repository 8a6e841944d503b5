/*
 * Builds a right-side SlidingMenu for an activity and wires the login button, the register/logout
 * link and rows that mostly need a logged-in user. Request codes 1, 2 and 3 let the host's
 * onActivityResult react. SetLogin runs once while building and restores the saved user when
 * auto-login is on. SetLoginOut restores the logged-out look. Login state lives in BizGlobal and
 * is read on each tap.
 */
package com.solrovel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.solrovel.LoginBaseActvity;
import com.solrovel.MyReplyActivity;
import com.solrovel.PersonalActivity;
import com.solrovel.PostInfoActivity;
import com.solrovel.R;
import com.solrovel.ShowFavoriteActivity;
import com.solrovel.ShowPushViewListActivity;
import com.solrovel.SystemSetActivity;
import com.solrovel.UserLoginActivity;
import com.solrovel.UserRegActivity;
import com.solrovel.UserTaskActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.SymmetricMethod;

/**
 * 右侧会员菜单（侧滑）：登录、注册/注销、收藏、消息、个人中心、回复、报料、设置、任务，
 * 与 LoginBaseActvity 的会员栏相同（请求码 1 登录、2 注册、3 个人中心，结果由页面的 onActivityResult 处理）
 */
public class DrawerView {
	private final Activity activity;
	private final BizGlobal bizglobal;
	/**
	 * Kept from initSlidingMenu so SetLogin and SetLoginOut can update them; those methods need it
	 * to have run first.
	 */
	private Button btnRealLogin;
	private TextView btnRealReg, tvUserInfo;
	private View scMyTask, scTaskLine;

	public DrawerView(Activity activity) {
		this.activity = activity;
		bizglobal = (BizGlobal) activity.getApplicationContext();
	}

	public SlidingMenu initSlidingMenu() {
		SlidingMenu localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.RIGHT);
		View menu = LayoutInflater.from(activity).inflate(R.layout.drawer_menu, null);
		localSlidingMenu.setSecondaryMenu(menu);
		localSlidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

		btnRealLogin = (Button) menu.findViewById(R.id.btnLogin);
		btnRealLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When logged in, the same button opens the personal page with code 3 instead of
				// login with code 1.
				if (!bizglobal.getIsLogin()) {
					activity.startActivityForResult(new Intent(activity, UserLoginActivity.class), 1);
				} else {
					activity.startActivityForResult(new Intent(activity, PersonalActivity.class), 3);
				}
			}
		});
		btnRealReg = (TextView) menu.findViewById(R.id.tvReg);
		btnRealReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The link's own text sets its mode: after login it reads "注销>>" and logs out,
				// otherwise it opens registration.
				if (btnRealReg.getText().toString().equals("注销>>")) {
					//单位用户不能注销
					if (BizUser.GetUserInfo(activity).UserType.equals("1")) {
						Toast.makeText(activity, "单位用户不允许注销", Toast.LENGTH_LONG).show();
					} else {
						SetLoginOut();
					}
				} else {
					activity.startActivityForResult(new Intent(activity, UserRegActivity.class), 2);
				}
			}
		});
		tvUserInfo = (TextView) menu.findViewById(R.id.tvUserInfo);
		scMyTask = menu.findViewById(R.id.wdrw);
		scTaskLine = menu.findViewById(R.id.line01);
		Row(menu, R.id.rlsc, ShowFavoriteActivity.class, -1, "请先登录，才能查看我的收藏");
		Row(menu, R.id.rlxx, ShowPushViewListActivity.class, -1, "请先登录，才能查看我的消息");
		Row(menu, R.id.grzx, PersonalActivity.class, 3, "请先登录，才能进行个人中心的操作");
		Row(menu, R.id.wdhf, MyReplyActivity.class, -1, "请先登录，才能查看回复信息");
		Row(menu, R.id.wdbl, PostInfoActivity.class, -1, "请先登录，才能进行报料 咨询 投诉 建议操作");
		Row(menu, R.id.wdrw, UserTaskActivity.class, -1, "请先登录，才能进行任务操作");
		Row(menu, R.id.rl_sysset, SystemSetActivity.class, -1, null);
		// A failure while restoring login is printed, and the menu is still returned in its
		// logged-out look.
		try {
			SetLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localSlidingMenu;
	}

	/** 菜单行：打开 cls（requestCode -1 即不要结果）；tip 不为空时须先登录 */
	private void Row(View menu, int id, final Class<?> cls, final int requestCode, final String tip) {
		menu.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tip == null || bizglobal.getIsLogin()) {
					activity.startActivityForResult(new Intent(activity, cls), requestCode);
				} else {
					Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** 自动登录（系统配置 isAutoLog、IsReg 都为 "1"）：从服务器刷新本地用户信息后显示登录状态 */
	public void SetLogin() throws Exception {
		if (bizglobal.getSystemConfig().isAutoLog.equals("1") && bizglobal.getSystemConfig().IsReg.equals("1")) {
			UserInfo objEntity = BizUser.GetUserInfo(activity);
			final String userOid = objEntity.UserId;
			// Only a saved id of exactly 36 characters triggers the refresh; otherwise nothing
			// changes.
			if (userOid != null && userOid.length() == 36) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						// On success with a non-empty ResultStr, the string is decrypted, parsed
						// and saved. A parse error keeps the old local copy.
						RealResultEntity resu = CmdHelper.GetResult(BizUser.GetUpdateLoaclUserInfo(activity, userOid), activity);
						if (!resu.resultEntity.isError && !TextUtils.isEmpty(resu.resultEntity.ResultStr)) {
							try {
								BizUser.SaveUserInfo(activity, JsonHelper.parseObject(SymmetricMethod.decryptString(resu.resultEntity.ResultStr), UserInfo.class));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				t.start();
				// join waits for the refresh, so the info read next is the refreshed copy when the
				// refresh succeeded.
				t.join();
				objEntity = BizUser.GetUserInfo(activity);
				tvUserInfo.setText("欢迎您," + objEntity.ExtColumn1);
				btnRealReg.setText("注销>>");
				bizglobal.setIsLogin(true);
				if (objEntity.UserType.equals("1")) {
					scTaskLine.setVisibility(View.VISIBLE);
					scMyTask.setVisibility(View.VISIBLE);
				}
				bizglobal.setUserOid(objEntity.UserId);
				if (!TextUtils.isEmpty(objEntity.UserImgUrl)) {
					((LoginBaseActvity) activity).DownHeadPic(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							btnRealLogin.setBackgroundDrawable((Drawable) msg.obj);
						}
					}, objEntity.UserImgUrl);
				}
			}
		}
	}

	/** 注销：取消自动登录，恢复未登录的显示 */
	public void SetLoginOut() {
		// Turns auto-login off and reloads the system config so BizGlobal's copy reflects it. The
		// saved user info is left in place.
		BizSystem.SetAutoLog(activity, "0");
		bizglobal.setIsLogin(false);
		bizglobal.setSystemConfig(new BizSystem().GetSystemConfig(activity));
		btnRealLogin.setBackgroundResource(R.drawable.userloginbtn);
		btnRealReg.setText("马上注册>>");
		tvUserInfo.setText(" 帐号登录");
	}
}
