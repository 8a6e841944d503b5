/*
 * Shows a splash screen while a background task registers the device with the server and reads a
 * version reply. onCreate starts that task only when InternetHelper reports a connection, and also
 * starts RootTimerService if CmdHelper says it is not running. onPreExecute fills the shared
 * BizGlobal application object with system config. doInBackground posts device and app details and
 * stores the returned token. onPostExecute either offers an update dialog or goes straight on.
 * Every path that continues ends in OpenMainFrm, which keeps the splash up for at least one
 * second, then opens the ad pictures screen or MainFrm and finishes.
 */
package com.obribex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.solrovel.MainFrm;
import com.solrovel.RootTimerService;
import com.solrovel.ShowPicsActivity;
import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.entity.VersionInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.DialogTool;
import com.solrovel.helper.FileHelper;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.RealResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.helper.UpdateService;
import com.chinaMobile.MobileAgent;

import java.io.File;
import java.util.List;

public class SplashActivity extends Activity {
	private BizGlobal bizglobal;
	/**
	 * Minimum time in milliseconds the splash stays visible, measured from mStartTime.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;// 延迟一秒
	private long mStartTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
       	// Recorded before any work starts so OpenMainFrm can pad only the remaining time; for
       	// example, if the task's reply arrives after 300 ms, OpenMainFrm waits about 700 ms more.
       	mStartTime=System.currentTimeMillis();
       	// With no connection nothing else is started, so the user stays on the splash with only
       	// the toast.
       	if (InternetHelper.isNetworkConnected(SplashActivity.this)){
        	try
    		{
                MyTask task=new MyTask();
                task.execute("");
                // RootTimerService is started only when CmdHelper does not report it running, so
                // reopening the splash does not start it again.
                if(!CmdHelper.isServiceRunning(this)){
                    Intent rfIntent=new Intent(this,RootTimerService.class);
                    rfIntent.setAction("com.solrovel.RootTimerService");
                    rfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(rfIntent);
	    		}
    		}
    		catch(Exception err)
    		{
    			Toast.makeText(this, err.getMessage(), Toast.LENGTH_SHORT).show();
    		}
        } else {
        	Toast.makeText(this, "网络无法连接，请检查", Toast.LENGTH_LONG).show();
        }
	}
     /**
      * Called on the UI thread, from onPostExecute or from an update dialog button. The ad list is
      * read before the wait, so the time spent reading it counts toward the one-second minimum.
      */
     private void OpenMainFrm() {
        // 判断是否需要启动广告
        List<String> ls = BizSystem.GetADPics(SplashActivity.this);
        // 如果程序加载过快，
        // 使停留时间够长
        while (System.currentTimeMillis() - mStartTime < SPLASH_DISPLAY_LENGHT) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
         // Any ad picture routes to ShowPicsActivity; an empty list goes to MainFrm.
         if (ls.size() > 0) {
             // 启动广告
             Intent adIntent = new Intent(SplashActivity.this, ShowPicsActivity.class);
             startActivity(adIntent);
         } else {
             // 启动首页
             Intent mainIntent = new Intent(SplashActivity.this, MainFrm.class);
             startActivity(mainIntent);
        }
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish();
     }
	/**
	 * Runs the registration call off the UI thread; its result is the server's reply, and null
	 * means the background call failed.
	 */
	private class MyTask extends AsyncTask<String, Integer, RealResultEntity> {

		@Override
		// 可以省略
		protected void onPreExecute() {
			//statistic init
			MobileAgent.init(SplashActivity.this, "YOUR_APP_ID", "MM000001");
			//根目录创建文件夹
			File fpath = new File(FileHelper.GetSavedCachePath());
			// mkdir creates only the last directory level, so the parent of the cache path must
			// already exist.
			if (!fpath.exists()) fpath.mkdir();

			// The application context is cast to the shared BizGlobal; doInBackground and
			// onPostExecute read and write this same instance.
			bizglobal=(BizGlobal)SplashActivity.this.getApplicationContext();
			bizglobal.setFromInfo("Frame");
			try {
				// The config is read, the area token is stored, and the config is read again, so
				// bizglobal ends up holding the config as it stands after the token call.
				bizglobal.setSystemConfig(new BizSystem().GetSystemConfig(SplashActivity.this));
				BizSystem.SetSystemAreaToken("YOUR_AREA_TOKEN",SplashActivity.this);
				//设置全局乡镇配置
				bizglobal.setSystemConfig(new BizSystem().GetSystemConfig(SplashActivity.this));
				bizglobal.getIsLogin();
				
			} catch (Exception e) {
				// A failure here is only printed, and the task still goes on to doInBackground.
				e.printStackTrace();
			}
		}

		// 后台运行的子线程
		@SuppressWarnings("deprecation")
		@Override
		protected RealResultEntity doInBackground(String... params) {
			try
			{
				// The TelephonyManager supplies the device id and the operator and SIM details
				// sent to the server below.
				TelephonyManager  telephonemanage =(TelephonyManager) SplashActivity.this.getWindow().getContext().getSystemService(TELEPHONY_SERVICE);
				bizglobal.setMachineIMEI(telephonemanage.getDeviceId());
				bizglobal.setAppVersionName(CmdHelper.getAppVersionName(SplashActivity.this));
				bizglobal.setAppNo(CmdHelper.getAppVersionNo(SplashActivity.this));
				bizglobal.setClienId(bizglobal.getMachineIMEI());
				// Sends the IMEI plus SDK, release, model, version name, operator names, SIM
				// serial and version number. CmdHelper.GetResult runs the command, and the TokenId
				// from its reply is kept in bizglobal.
				CmdEntity cm= BizUser.PostMachineId(bizglobal.getMachineIMEI(),Build.VERSION.SDK,Build.VERSION.RELEASE,"android",Build.MODEL,bizglobal.getAppVersionName(),telephonemanage.getNetworkOperatorName(),telephonemanage.getSimOperatorName(),telephonemanage.getSimSerialNumber(),bizglobal.getAppNo(),SplashActivity.this);
				RealResultEntity resultEntity= CmdHelper.GetResult(cm,SplashActivity.this);	
				bizglobal.setTokenId( resultEntity.resultEntity.TokenId);
				return resultEntity;
			}
			catch(Exception err)
			{
				// Any failure, such as a denied phone permission or a reply without resultEntity,
				// is logged, and the task returns null.
				Log.i("error1", String.valueOf(err.getMessage()));
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(RealResultEntity result) {
				try{ 
					if (result != null) {
						// An empty ResultStr carries no version info, so the task moves straight
						// on to OpenMainFrm.
						if (!result.resultEntity.ResultStr.equals("")){
					        bizglobal=(BizGlobal)SplashActivity.this.getApplicationContext();
						    // ResultStr is decrypted with SymmetricMethod before being parsed as
						    // VersionInfo JSON.
						    final VersionInfo v = JsonHelper.parseObject(SymmetricMethod.decryptString(result.resultEntity.ResultStr), VersionInfo.class);
							 // Only a strictly greater server versionCode offers the update; for
							 // example, 12 against an installed 11 shows the dialog, while 11
							 // against 11 proceeds directly.
							 if(v.versionCode>bizglobal.getAppNo()) {
							      // "||" in the description becomes line breaks. Both buttons
							      // dismiss and continue to OpenMainFrm; the first also starts
							      // UpdateService with the apk path as the DownFileUrl extra.
							      AlertDialog dialog =  DialogTool.CreateAlterDialog(SplashActivity.this, v.verionDesc.replace("||", "\r\n"), "掌门户版本升级("+v.versionName+")",
			                                    new DialogInterface.OnClickListener(){
			                                        @Override
			                                        public void onClick(DialogInterface dialog, int which) {
			                                            Intent updateIntent = new Intent(SplashActivity.this,
			                                                    UpdateService.class);
			                                            updateIntent.putExtra("DownFileUrl",
			                                                    v.apkPath);
			                                            startService(updateIntent);
			                                            dialog.dismiss();
                                                        OpenMainFrm();
			                                        }
			                                    },
			                                    new DialogInterface.OnClickListener(){
			                                        @Override
			                                        public void onClick(DialogInterface dialog, int which) {
			                                            dialog.dismiss();
                                                        OpenMainFrm();
                                                    }
			                                    },
			                                    "立即更新", "以后再说");
			                            dialog.show();
				    	}
                        else{
                            OpenMainFrm();
                        }
					} else {
						OpenMainFrm();
					}
				  }
					 else {
						// A null result leaves the user on the splash with a network toast,
						// because OpenMainFrm is never called.
						Toast.makeText(SplashActivity.this, "网络无法连接，请检查！", Toast.LENGTH_LONG).show();
					}
				}
                catch(Exception  err)
				{
					// A decrypt, parse or null-field failure also stops here with a toast instead
					// of continuing.
					Toast.makeText(SplashActivity.this, "网络无法连接，请检查.", Toast.LENGTH_LONG).show();
				}
		}
		// 取消任务
		@Override
		protected void onCancelled() {
		}
	}
}
