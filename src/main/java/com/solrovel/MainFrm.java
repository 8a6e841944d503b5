/*
 * Runs the home screen. On creation it starts the share SDK, sets the layout, and may show a
 * configured background image. It then starts the ad download service and fetches a server-chosen
 * background. It also wires the department and news buttons, refreshes the news and department
 * caches in the background, and builds the sliding side menu. Key handling opens and closes that
 * menu and confirms before exiting. Although it extends the login base activity, login refreshes
 * after child screens and new intents go through the DrawerView instead.
 */
package com.solrovel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizNews;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizZW;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.ZWModelEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.view.DrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The GestureDetector callbacks are implemented, but each returns false or does nothing.
 */
public class MainFrm extends LoginBaseActvity implements GestureDetector.OnGestureListener {

	/** 背景图片 */
	private ImageView bgView;
	/** 侧滑菜单 */
	private DrawerView mDrawerView;
	/** 抽屉菜单 */
	private SlidingMenu side_drawer;

	/**
	 * Back closes the secondary menu if it is open, otherwise it asks before finishing. Menu
	 * toggles the secondary menu. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back never falls through to the default handling, so the activity finishes only from the
		// dialog's confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (side_drawer.isSecondaryMenuShowing()) {
				side_drawer.showContent();
			} else {
				// The first listener belongs to the cancel label and the second to the confirm
				// label, matching the order of the last two arguments.
				AlertDialog dialog = DialogTool.CreateAlterDialog(
						MainFrm.this,
						"确定要退出"+ getResources().getString(R.string.app_name) + "吗?",
						"信息提示", new DialogInterface.OnClickListener() {// 取消按钮事件
					public void onClick(DialogInterface dialog,int which) {								
							dialog.dismiss();	
							return;		
							}					
					}, 
					new DialogInterface.OnClickListener() {// 确定按钮事件
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
						MainFrm.this.finish();
					} 
					}, "取消", "确定");
				dialog.show();
				
				
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (side_drawer.isSecondaryMenuShowing()) {
				side_drawer.showContent();
			} else {
				side_drawer.showSecondaryMenu();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true marks Back and Menu as consumed.
		return true;
	}


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Initialised before the layout is set and stopped in onDestroy.
		ShareSDK.initSDK(this);
		setContentView(R.layout.newmainfrm);
		bgView = (ImageView) findViewById(R.id.popimg5);
		final BizGlobal bizglobal=(BizGlobal)getApplicationContext();
        // Both background loads post here and the handler runs on the UI thread that created it,
        // so whichever image arrives last is the one shown.
        final Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	bgView.setImageDrawable((Drawable)msg.obj);
            }
        };	        
        //按系统配置加载背景图片
        if (bizglobal.getSystemConfig()!=null&&!bizglobal.getSystemConfig().Ext1.equals("")&&bizglobal.getSystemConfig().IsShowPic.equals("1")){
			// Runs only when a config exists, its Ext1 holds a non-empty image URL and IsShowPic
			// is "1".
			doAsync(
					   new Callable<Drawable>(){
					  	public Drawable call() throws Exception{
							return SyncImageLoader.loadImageFromUrl(MainFrm.this, bizglobal.getSystemConfig().Ext1);
					  	}
					  }, 
					  new com.solrovel.base.Callback<Drawable>(){
					  	public void onCallback(Drawable resu) {
					  		handler.obtainMessage(0, resu).sendToTarget();
					  	}
					  });
        }
        
  //=============启动广告下载服务=========================================================     
		Log.i("info","开始启动广告下载线程");
		// The ad download service is started each time this screen is created.
		Intent adServiceIntent =new Intent(MainFrm.this,DownAdService.class);
		adServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainFrm.this.startService(adServiceIntent);	
	    //更新首页背景
        try {
			doAsync(
					   new Callable<Drawable>(){
					  	public Drawable call() throws Exception{
					  		// Asks the server for the background command result and uses its
					  		// ResultStr as the image URL.
					  		RealResultEntity objEntity = CmdHelper.GetResult(BizSystem.GetSystemBgCmd(MainFrm.this),MainFrm.this);
							return SyncImageLoader.loadImageFromUrl(MainFrm.this.getBaseContext(),objEntity.resultEntity.ResultStr);
					  	}
					  }, 
					  new com.solrovel.base.Callback<Drawable>(){
					  	public void onCallback(Drawable resu) {
					  		handler.obtainMessage(0, resu).sendToTarget();
					  	}
					  });
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
        
        
        
////========================主菜单区域===================================	
    	Button deptBtn=(Button)findViewById(R.id.button1);
        deptBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent deptintent = new Intent(MainFrm.this, ZWMainActivity.class);
	    		MainFrm.this.startActivity(deptintent);
			}
		});
        
    	Button newsBtn=(Button)findViewById(R.id.button2);
        newsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent newsintent = new Intent(MainFrm.this, NewsActivity.class);
				MainFrm.this.startActivity(newsintent);				
			}
		}); 
        
//=========更新后台缓存数据=========================================================
	    //news信息
        try {
			doAsync(
					   new Callable<String>(){
					  	public String call() throws Exception{
					  		// Refreshes the news cache; a missing or empty list leaves the stored
					  		// cache untouched, and ResultStr is saved along with the list.
					  		RealResultEntity objEntity = CmdHelper.GetResult(BizNews.GetNewsModelCmd(MainFrm.this),MainFrm.this);
					  		if(objEntity.resultList!=null&&objEntity.resultList.size()>0){
					  			List<NewsModel> ls=(List<NewsModel>)objEntity.resultList;
					  			BizNews.SaveNewsModel(ls,MainFrm.this,objEntity.resultEntity.ResultStr);
					  		}	
					  		return "";
					  	}
					  }, 
					  new com.solrovel.base.Callback<String>(){					  	
					  	public void onCallback(String resu) {
					  		
					  	}
					  });	
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
		
	    //Dept信息
        try {
			doAsync(
					   new Callable<String>(){
					  	public String call() throws Exception{
					  		// Same caching pattern for department data through BizZW.
					  		RealResultEntity objEntity = CmdHelper.GetResult(BizZW.GetZWModelCmd(MainFrm.this),MainFrm.this);
					  		if(objEntity.resultList!=null&&objEntity.resultList.size()>0){
					  			List<ZWModelEntity> ls=(List<ZWModelEntity>)objEntity.resultList;
					  			BizZW.SaveZWModel(ls,MainFrm.this,objEntity.resultEntity.ResultStr);
					  		}	
					  		return "";
					  	}
					  }, 
					  new com.solrovel.base.Callback<String>(){					  	
					  	public void onCallback(String resu) {
					  		if(resu.equals("1")){
					  			
					  		}
					  		
					  	}
					  });		  
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
//=========侧滑菜单窗体==================================================
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.frmContent);
		// initSlidingMenu returns the menu that onKeyDown reads, so key handling depends on
		// onCreate having reached this line.
		mDrawerView = new DrawerView(MainFrm.this);
		side_drawer = mDrawerView.initSlidingMenu();
			}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {		
		// Stops the share SDK before the base teardown, pairing with initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	/**
	 * Returning false from these gesture callbacks leaves each event unconsumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, so the inherited panel refresh (active only if onLoginCreate bound its
		// views) happens before the drawer refresh.
		super.onActivityResult(requestCode, resultCode, data);
		// Login (1) and registration (2) refresh the drawer only on result 1; the personal center
		// (3) refreshes on 901 and logs out on 902.
		if (requestCode == 1 || requestCode == 2 ) {
			if (resultCode == 1) {
				try {
					mDrawerView.SetLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode==3){
			if(resultCode==901){
				try {
					mDrawerView.SetLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(resultCode==902){
				mDrawerView.SetLoginOut();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// Each new Intent delivered to an existing instance reruns the drawer's login refresh;
			// errors are only printed.
			mDrawerView.SetLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
