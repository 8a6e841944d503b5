/*
 * Builds the member panel for screens that show login state: a login button, a register/logout
 * label, a user greeting and rows that open favorites, messages, personal center, replies,
 * reports, tasks and settings. Whether the user is logged in is read from the application-wide
 * BizGlobal object. onLoginCreate must run after a layout containing these view ids has been set.
 * It binds every listener and then calls SetLogin, which refreshes the stored user on a worker
 * thread, updates the panel and loads the avatar through DownHeadPic. SetLoginOut reverses that
 * state. onActivityResult picks one of the two based on the result code a child screen returns.
 */
package com.solrovel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.base.BaseActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.SymmetricMethod;

import java.util.concurrent.Callable;

/**
 * The fields below stay null until a subclass calls onLoginCreate, and onActivityResult uses
 * btnRealLogin being non-null as its sign that the panel exists.
 */
public class LoginBaseActvity extends BaseActivity{
	
	//=========================实际控件变量=====================================
	/**报料栏、收藏栏、消息栏、个人中心栏、回复栏、任务栏、系统设置栏*/
	protected RelativeLayout scRowBl,scRowItem,scRowItemXX,scPerson,scMyReply,scMyTask,scSysSet;
	/**
	 * Divider drawn with the task row; SetLogin makes both visible only for UserType "1".
	 */
	protected View scTaskLine;
	/**登录按钮、注册/注销按钮、用户信息栏*/
	protected Button btnRealLogin;
	/**
	 * btnRealReg also works as the logout trigger: SetLogin writes "注销>>" into it and the click
	 * listener tests for that exact text, so the two strings must stay identical.
	 */
	protected TextView btnRealReg,tvUserInfo;
	/**用户头像的URL*/
	protected String UserImgUrl;
	/**
	 * 登录窗体建立时的通用初始化方法
	 */
	public void onLoginCreate(){
		//----------------------------初始化登陆按钮------------------------------------------
		btnRealLogin=(Button)findViewById(R.id.btnLogin);
		// Login state is read from the application object at click time rather than copied here,
		// so each listener sees changes made later by SetLogin and SetLoginOut.
		final BizGlobal bizglobal=(BizGlobal)getApplicationContext();
		//登录事件
		btnRealLogin.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Not logged in opens the login screen with request code 1; logged in opens the
				// personal center with request code 3, whose results 901/902 onActivityResult
				// handles.
				if(!bizglobal.getIsLogin()){
					Intent loginIntent = new Intent(LoginBaseActvity.this, UserLoginActivity.class);
					startActivityForResult(loginIntent, 1);
				}else{
					Intent grIntent = new Intent(LoginBaseActvity.this, PersonalActivity.class);
					startActivityForResult(grIntent,3);
				}				
			}
		});
			
		//----------------------------初始化注册按钮------------------------------------------
		btnRealReg=(TextView)findViewById(R.id.tvReg);
		//注册事件
		btnRealReg.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(btnRealReg.getText().toString().equals("注销>>")){
					UserInfo objEntity = BizUser.GetUserInfo(LoginBaseActvity.this);	
					//如果是单位用户则不能注销
					if(objEntity.UserType.equals("0")){
						SetLoginOut();
					}else if(objEntity.UserType.equals("1")){
						Toast.makeText(LoginBaseActvity.this, "单位用户不允许注销", Toast.LENGTH_LONG).show();
					}
				}else{
					// Request code 2 marks registration; a result code of 1 from it leads to
					// SetLogin in onActivityResult.
					Intent RegIntent = new Intent(LoginBaseActvity.this, UserRegActivity.class);
					startActivityForResult(RegIntent, 2);	
				}
			}

			
		});
	
		tvUserInfo=(TextView)findViewById(R.id.tvUserInfo);		
		//----------------------------初始化收藏栏------------------------------------------
		scRowItem=(RelativeLayout)findViewById(R.id.rlsc);
		scRowItem.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The favorites, messages, personal center, replies, report and task rows all
				// repeat this gate, showing only a toast when nobody is logged in.
				if(bizglobal.getIsLogin()){
					Intent faIntent = new Intent(LoginBaseActvity.this, ShowFavoriteActivity.class);
					startActivity(faIntent);
				}else{
					Toast.makeText(LoginBaseActvity.this, "请先登录，才能查看我的收藏", Toast.LENGTH_LONG).show();
				}

			}
		});	
		
		//----------------------------初始化消息栏------------------------------------------
		scRowItemXX=(RelativeLayout)findViewById(R.id.rlxx);
		scRowItemXX.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(bizglobal.getIsLogin()){
					Intent faIntent = new Intent(LoginBaseActvity.this, ShowPushViewListActivity.class);
					startActivity(faIntent);
				}else{
					Toast.makeText(LoginBaseActvity.this, "请先登录，才能查看我的消息", Toast.LENGTH_LONG).show();
				}

			}
		});	
				

		//----------------------------初始化个人中心栏------------------------------------------
		scPerson=(RelativeLayout)findViewById(R.id.grzx);
		scPerson.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(bizglobal.getIsLogin()){
					Intent grIntent = new Intent(LoginBaseActvity.this, PersonalActivity.class);
					startActivityForResult(grIntent,3);
				}else{
					Toast.makeText(LoginBaseActvity.this, "请先登录，才能进行个人中心的操作", Toast.LENGTH_LONG).show();
				}

			}
		});	
		
		//----------------------------初始化我的回复栏------------------------------------------
		scMyReply=(RelativeLayout)findViewById(R.id.wdhf);
		scMyReply.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(bizglobal.getIsLogin()){
					Intent grIntent = new Intent(LoginBaseActvity.this, MyReplyActivity.class);
					startActivity(grIntent);
				}else{
					Toast.makeText(LoginBaseActvity.this, "请先登录，才能查看回复信息", Toast.LENGTH_LONG).show();
				}

			}
		});	
		
		//----------------------------初始化报料栏------------------------------------------
		scRowBl=(RelativeLayout)findViewById(R.id.wdbl);
		scRowBl.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(bizglobal.getIsLogin()){
					Intent faIntent = new Intent(LoginBaseActvity.this, PostInfoActivity.class);
					startActivity(faIntent);

				}else{
					Toast.makeText(LoginBaseActvity.this, "请先登录，才能进行报料 咨询 投诉 建议操作", Toast.LENGTH_LONG).show();
				}			
			}
		});	
		//----------------------------初始化系统设置栏------------------------------------------
		scSysSet=(RelativeLayout)findViewById(R.id.rl_sysset);
		scSysSet.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
					// System settings is the only row that opens without a login check.
					Intent sysIntent = new Intent(LoginBaseActvity.this, SystemSetActivity.class);
					startActivity(sysIntent);				
			}
		});
		
		//----------------------------初始化我的任务栏------------------------------------------
		scMyTask=(RelativeLayout)findViewById(R.id.wdrw);
		scTaskLine=findViewById(R.id.line01);
		scMyTask.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(bizglobal.getIsLogin()){
					Intent taskIntent = new Intent(LoginBaseActvity.this, UserTaskActivity.class);
					startActivity(taskIntent);
				}else{
					Toast.makeText(LoginBaseActvity.this, "请先登录，才能进行任务操作", Toast.LENGTH_LONG).show();
				}				
			}
		});	
		// Runs last so every view SetLogin touches has already been looked up; a failure is only
		// printed, and the panel keeps its logged-out look.
		try {
			SetLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//登录、注册返回 1，个人中心返回 901/902 时刷新会员栏（只在调用过 onLoginCreate 的页面）
		if (btnRealLogin != null && (resultCode == 1 || resultCode == 901)) {
			try {
				SetLogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (btnRealLogin != null && resultCode == 902) {
			SetLoginOut();
		}
	}
	
	
	/**
	 * Stores auto-login "0", clears the global flag, then reloads the system config into
	 * BizGlobal, the object SetLogin reads isAutoLog from; if the reload fails the labels below
	 * are still reset.
	 */
	private void SetLoginOut(){
		final BizGlobal bizglobal=(BizGlobal)getApplicationContext();
		BizSystem.SetAutoLog(this,"0");
		bizglobal.setIsLogin(false);	
		try {
			btnRealLogin.setBackgroundResource(R.drawable.userloginbtn);	
			bizglobal.setSystemConfig(new BizSystem().GetSystemConfig(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Restoring this text makes the next tap on btnRealReg open registration instead of
		// logging out.
		btnRealReg.setText("马上注册>>");
		tvUserInfo.setText(" 帐号登录");
	}
	
	/**
	 * Does nothing unless both isAutoLog and IsReg in the global config are "1" and the stored
	 * UserId is exactly 36 characters long; for example, an empty id skips the refresh and leaves
	 * the panel unchanged.
	 */
	private void SetLogin() throws Exception {
		final BizGlobal bizglobal=(BizGlobal)getApplicationContext();		
		Log.i("登录情况",bizglobal.getSystemConfig().isAutoLog+":"+bizglobal.getSystemConfig().IsReg);
		if(bizglobal.getSystemConfig().isAutoLog.equals("1")&&bizglobal.getSystemConfig().IsReg.equals("1")){
			UserInfo objEntity = BizUser.GetUserInfo(this);
			//如果自动登录将再执行一次登录方法
			final String userOid=objEntity.UserId;
			if (objEntity.UserId != ""
					&& objEntity.UserId.length() == 36) {
				try {
					// The worker fetches updated info for userOid. On success it decrypts
					// ResultStr, parses it into UserInfo and saves it locally, so the reread after
					// join picks it up.
					Thread t = new Thread(new Runnable() {
						public void run() {
							final RealResultEntity resu =CmdHelper.GetResult(BizUser.GetUpdateLoaclUserInfo(LoginBaseActvity.this, userOid),LoginBaseActvity.this);
							if (resu != null&&resu.resultEntity!=null&& resu.resultEntity.ResultStr != "") {
								if (resu.resultEntity.isError == false) {
									try {
										UserInfo objEntity = JsonHelper.parseObject(SymmetricMethod.decryptString(resu.resultEntity.ResultStr),UserInfo.class);
										BizUser.SaveUserInfo(LoginBaseActvity.this, objEntity);
									} catch (Exception e) {
										//提示在界面线程显示（本线程没有 Looper）
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(LoginBaseActvity.this, "自动登录出现异常",Toast.LENGTH_LONG).show();
											}
										});
									}
								} else {//登录出错
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(LoginBaseActvity.this, resu.resultEntity.ResultStr,Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						}
					});
					t.start();
					// join makes the calling thread wait for the worker, so the reread below sees
					// the saved update; if the refresh failed, the earlier stored record is read
					// instead.
					t.join();
					objEntity = BizUser.GetUserInfo(this);
					// ExtColumn1 supplies the name shown in the greeting.
					tvUserInfo.setText("欢迎您," + objEntity.ExtColumn1); 
					btnRealReg.setText("注销>>");
					bizglobal.setIsLogin(true);
					if (objEntity.UserType.equals("1")) {
						scTaskLine.setVisibility(View.VISIBLE);
						scMyTask.setVisibility(View.VISIBLE);
					}
					// The id is stored globally, and the avatar path is kept in UserImgUrl for
					// DownHeadPic.
					bizglobal.setUserOid(objEntity.UserId);
					UserImgUrl=objEntity.UserImgUrl;
					// This Handler is created while SetLogin runs on the UI thread, so
					// handleMessage sets the login button background there, whichever thread the
					// download callback uses.
					DownHeadPic(new Handler() {
						@Override						
						public void handleMessage(Message msg) {
							btnRealLogin.setBackgroundDrawable((Drawable)(msg.obj));
						}
					},UserImgUrl);
				} catch (Exception err) {
					err.printStackTrace();
					Toast.makeText(this, "您的账号有异常，无法登录"+err.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Loads the image from the server address plus "UserHeadImages/" plus url through doAsync,
	 * then posts it to handler as message 0 with the Drawable in obj. For example, url "a.png"
	 * becomes serverIP + "UserHeadImages/a.png".
	 */
	public void DownHeadPic(final Handler handler,final String url){
		doAsync(
				   new Callable<Drawable>(){
				  	public Drawable call() throws Exception{
				  		BizGlobal bizglobal=(BizGlobal)getApplicationContext();
				  		return SyncImageLoader.loadImageFromUrl(LoginBaseActvity.this, bizglobal.getServerIP()+ "UserHeadImages/"+ url);
				  	}
				  }, 
				  new com.solrovel.base.Callback<Drawable>(){
				  	public void onCallback(Drawable resu) {
				  		handler.obtainMessage(0, resu).sendToTarget();
				  	}
				  });
	}	
}
