/*
 * Static helpers for an encrypted command protocol, plus URL builders and device utilities.
 * GetResult stamps a CmdEntity with area token, location, device and user ids, serializes it to
 * JSON, encrypts it, POSTs it as parameter P, decrypts the reply into a ResultEntity, and picks a
 * typed list parser by CmdCode. GetPushResult follows the same encrypt, post and decrypt path with
 * parameter Z, a caller-given token and a caller-given host. Every method that takes a Context
 * casts its application object to BizGlobal, which supplies server addresses, ids and token
 * storage.
 */
package com.solrovel.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.solrovel.biz.BizGlobal;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ConnectHelper;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.entity.MyTaskEntity;
import com.solrovel.entity.NewsEntity;
import com.solrovel.entity.NewsModel;
import com.solrovel.entity.TopPicNews;
import com.solrovel.entity.ZWModelEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import cn.jpush.android.api.JPushInterface;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class CmdHelper {
 
	/**
	 * Never returns null. resultEntity starts as an empty ResultEntity so the catch blocks can set
	 * isError and ErrorCode 99001 on it; after a parsed reply it is replaced by the server's
	 * object. resultList stays null unless the reply is a list and CmdCode matches one of the
	 * cases below.
	 */
	public static RealResultEntity GetResult(CmdEntity objEntity,Context context)
	{
		RealResultEntity reObjEntity=new RealResultEntity();
		// This cast requires the application class to be BizGlobal.
		BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
		objEntity.AreaToken=bizglobal.getSystemConfig().AreaToken;
		objEntity.lat=ConnectHelper.getInstance(context.getApplicationContext()).getLat();
		objEntity.lng=ConnectHelper.getInstance(context.getApplicationContext()).getLng();
		objEntity.DeviceId=bizglobal.getMachineIMEI();
		objEntity.ClientId=bizglobal.getUserOid();
		reObjEntity.resultEntity=new ResultEntity();
		String jsonStr = JsonHelper.toJSON(objEntity);
		try {
			String encodeStr=SymmetricMethod.encryptString(jsonStr);
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("P", encodeStr));
			try {
				String resultStr = InternetHelper.httpPost(bizglobal.getServerIP()+"GyCmdService.ashx",list);
				resultStr=SymmetricMethod.decryptString(resultStr);
				ResultEntity baseEntity=JsonHelper.parseObject(resultStr,ResultEntity.class);
				// The token from each parsed reply is stored globally before any list parsing is
				// attempted.
				bizglobal.setTokenId(baseEntity.TokenId);
				reObjEntity.resultEntity=baseEntity;
				if(baseEntity.isListResult)
				{
					// Codes 20003, 20005, 30003, 20022, 30001 and 80002 decrypt ResultList a
					// second time before parsing. Codes 20001, 30002, 30008, 20004, 20006, 20012
					// and 30009 parse it directly as NewsEntity. Any other code leaves resultList
					// null.
					switch(objEntity.CmdCode)
					{
					case 20001:
					case 30002:
					case 30008:
						Collection<NewsEntity> objList=new ArrayList<NewsEntity>();
						// The runtime class of an empty ArrayList tells the parser which
						// collection to build; the cast to a typed List is unchecked.
						reObjEntity.resultList =(List<NewsEntity>)JsonHelper.parseCollection(baseEntity.ResultList, objList.getClass(),NewsEntity.class);
						break;
					case 20003:
					case 20005:
					case 30003:
						List<TopPicNews> objPicNewsList=new ArrayList<TopPicNews>();
						reObjEntity.resultList =(List<TopPicNews>)JsonHelper.parseCollection(SymmetricMethod.decryptString(baseEntity.ResultList), objPicNewsList.getClass(),TopPicNews.class);
						break;
					case 20004:
					case 20006:
					case 20012:
					case 30009:
						Collection<NewsEntity> objListNews=new ArrayList<NewsEntity>();
						reObjEntity.resultList =(List<NewsEntity>)JsonHelper.parseCollection(baseEntity.ResultList, objListNews.getClass(),NewsEntity.class);
						break;
					case 20022:
						List<NewsModel> objModelList=new ArrayList<NewsModel>();
						reObjEntity.resultList =(List<NewsModel>)JsonHelper.parseCollection(SymmetricMethod.decryptString(baseEntity.ResultList), objModelList.getClass(),NewsModel.class);
						break;
					case 30001:
						List<ZWModelEntity> objZWModelList=new ArrayList<ZWModelEntity>();
						Log.i("Result", baseEntity.ResultList);
						reObjEntity.resultList =(List<ZWModelEntity>)JsonHelper.parseCollection(SymmetricMethod.decryptString(baseEntity.ResultList), objZWModelList.getClass(),ZWModelEntity.class);
						break;
					case 80002:
						List<MyTaskEntity> objTaskList=new ArrayList<MyTaskEntity>();
						reObjEntity.resultList =(List<MyTaskEntity>)JsonHelper.parseCollection(SymmetricMethod.decryptString(baseEntity.ResultList), objTaskList.getClass(),MyTaskEntity.class);
						break;
					}
				}
			} catch (ClientProtocolException e) {
				// Transport failures get the same code, 99001, as the encryption failures below,
				// so callers cannot tell them apart by code.
				reObjEntity.resultEntity.isError=true;
				reObjEntity.resultEntity.ErrorCode=99001;
				e.printStackTrace();
			} catch (IOException e) {
				reObjEntity.resultEntity.isError=true;
				reObjEntity.resultEntity.ErrorCode=99001;
				e.printStackTrace();
			}
		}

		catch (InvalidKeyException e) {
			reObjEntity.resultEntity.isError=true;
			reObjEntity.resultEntity.ErrorCode=99001;
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			reObjEntity.resultEntity.isError=true;
			reObjEntity.resultEntity.ErrorCode=99001;
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			reObjEntity.resultEntity.isError=true;
			reObjEntity.resultEntity.ErrorCode=99001;
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			reObjEntity.resultEntity.isError=true;
			reObjEntity.resultEntity.ErrorCode=99001;
			e.printStackTrace();
		} catch (BadPaddingException e) {
			reObjEntity.resultEntity.isError=true;
			reObjEntity.resultEntity.ErrorCode=99001;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			reObjEntity.resultEntity.isError=true;
			reObjEntity.resultEntity.ErrorCode=99001;
			e.printStackTrace();
		}
		return reObjEntity;
	}

	/**
	 * Does not touch BizGlobal, so the caller supplies the area token and the base address. It
	 * returns null when the reply is null or empty and nothing throws. It returns a ResultEntity
	 * with isError set and ErrorCode 99001 on any exception.
	 */
	public static ResultEntity GetPushResult(String areaToken,CmdEntity objEntity,String IP)
	{
		ResultEntity reObjEntity=null;
		objEntity.AreaToken=areaToken;
		String jsonStr = JsonHelper.toJSON(objEntity);
		try {
			String encodeStr=SymmetricMethod.encryptString(jsonStr);
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("Z", encodeStr));
			String resultStr = InternetHelper.httpPost(IP+"P.ashx",list);
			
			if(resultStr!=null && !resultStr.equals(""))
			{
				resultStr=SymmetricMethod.decryptString(resultStr);
				reObjEntity=JsonHelper.parseObject(resultStr,ResultEntity.class);
			}
			
		} catch (Exception e) {
			// The parse is the last step of the try block, so here the object is still null and is
			// created only to carry the error flag.
			if(reObjEntity==null)
			{
				reObjEntity=new ResultEntity();
			}
			reObjEntity.isError=true;
			reObjEntity.ErrorCode=99001;
			e.printStackTrace();
		}
		return reObjEntity;
	}
	
	/**
	 * 获取当前应用程序的版本名称
	 * @param context
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException{
		//获取packageManager的实例
		PackageManager packageManager = context.getPackageManager();
		//getPackageName()是当前应用的包名，0代表不附加标志
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		return packInfo.versionName;
	}
	
	/**
	 * 获取当前应用程序的版本号
	 * @param context
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public static int getAppVersionNo(Context context) throws PackageManager.NameNotFoundException{
		//获取packageManager的实例
		PackageManager packageManager = context.getPackageManager();
		//getPackageName()是当前应用的包名，0代表不附加标志
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		// Returns the integer versionCode, while getAppVersionName returns the display string.
		return packInfo.versionCode;
	}
	
	/**
	 * The type is prepended to the parameter before encryption, so a type of "1" with parameter
	 * "abc" encrypts "1abc". The ciphertext is URL-encoded as UTF-8 for the P query value. Any
	 * exception yields an empty string.
	 */
	public static String getNewsUrl(Context context,String strParm,String strType)
	{
		String url="";
		try {
			BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
			String encrypted = SymmetricMethod.encryptString( strType+strParm);
			url=bizglobal.getMobileServerIP()+"NewsView.aspx?P="+URLEncoder.encode(encrypted, "UTF-8");
		} catch (Exception e) {
		}
		return url;
	}
	
	public static String getNewsUrl(Context context,String strParm,String strType,int isMore)
	{
		String url="";
		try {
			BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
			String encrypted = SymmetricMethod.encryptString( strType+strParm);
			url=bizglobal.getMobileServerIP()+"NewsView.aspx?I="+isMore+"&P="+URLEncoder.encode(encrypted, "UTF-8");
		} catch (Exception e) {
		}
		return url;
	}
	
	public static String getSurveyUrl(Context context,String oid)
	{
		String url="";
		try {
			BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
			// The oid is appended without encoding.
			url=bizglobal.getMobileServerIP()+"VoteView.aspx?NewsOid="+oid;
		} catch (Exception e) {
		}
		return url;
	}
	
	public static String getMyReplyUrl(Context context,String strParm)
	{
		BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
		// Uses getServerIP rather than getMobileServerIP, and strParm goes in unencoded, so it
		// must already be query-safe.
		return bizglobal.getServerIP()+"Views/MyReplyInfo.aspx?P="+strParm;
	}
	
	public static String getShowReplyUrl(Context context,String strParm)
	{
		BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
		return bizglobal.getServerIP()+"Views/ViewReplyInfo.aspx?T=1&P="+strParm;
	}
	
	//获取正文新闻网址
	public static String getZWNewsUrl(Context context,String strParm)
	{
		BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
		// Like getPushUrl, this builds on the mobile server address and appends strParm unencoded.
		return bizglobal.getMobileServerIP()+"ZWNewsView.aspx?P="+strParm;
	}
	
	//获取手机用户推送消息内容网址
	public static String getPushUrl(Context context,String strParm)
	{
		BizGlobal bizglobal = (BizGlobal) context.getApplicationContext();
		return bizglobal.getMobileServerIP()+"PushView.aspx?P="+strParm;
	}
	
	//向服务器登记本机推送注册号（19001），参数同 JPushReceiver
	public static void registerJPushId(Context context) {
		// Sends command 19001 built by BizUser through ConnectHelper; the callback passed
		// overrides nothing. The versionCode parameter carries the version name, and it is left
		// out if the package lookup fails.
		BizGlobal bizGlobal = (BizGlobal) context.getApplicationContext();
		CmdEntity cmdEntity = BizUser.getCmdEntity(bizGlobal, 19001);
		cmdEntity.ListParm.add(new PostParam("deviceId", bizGlobal.getMachineIMEI(), "A01"));
		try {
			cmdEntity.ListParm.add(new PostParam("versionCode", getAppVersionName(context), "A01"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		cmdEntity.ListParm.add(new PostParam("systemName", "android", "A01"));
		// Build.VERSION.SDK is the API level as a string.
		cmdEntity.ListParm.add(new PostParam("sdkVersion", android.os.Build.VERSION.SDK, "A01"));
		cmdEntity.ListParm.add(new PostParam("regId", JPushInterface.getRegistrationID(context), "A01"));
		ConnectHelper.getInstance(bizGlobal).requestData(cmdEntity, new ResponseCallback() {
		});
	}

	/**  
     * 判断服务是否开启  
     */  
    public static boolean isServiceRunning(Context context) {  
        // Scans every running service the ActivityManager reports and returns true on the first
        // whose class name equals the fixed RootTimerService name.
        ActivityManager manager =(ActivityManager)  
        context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList =  
        manager.getRunningServices(Integer.MAX_VALUE);  
        for(ActivityManager.RunningServiceInfo service : serviceList) {  
        	
            String servicename="com.solrovel.RootTimerService";  
            if( servicename.equals(service.service.getClassName()) )  
                return true;  
        }  
        return false;  
    }  
    
  //保存错误日志
    public static String SaveException(Throwable ex) { 
        // Returns the log file name without its directory, or null if writing throws. The name is
        // assigned before the storage check, so it is returned even when storage is not mounted
        // and nothing was written.
        String fileName = null; 
        StringBuffer sb = new StringBuffer(); 
        Map<String, String> infos= new HashMap<String, String>(); 
        for (Map.Entry<String, String> entry : infos.entrySet()) { 
            String key = entry.getKey(); 
            String value = entry.getValue(); 
            sb.append(key + "=" + value + "\n"); 
        } 
        //保存错误信息  
        Writer writer = new StringWriter(); 
        PrintWriter printWriter = new PrintWriter(writer); 
        // The full trace is written first, and then each cause in the chain is printed again on
        // its own.
        ex.printStackTrace(printWriter); 
        Throwable cause = ex.getCause(); 
        while (cause != null) { 
            cause.printStackTrace(printWriter); 
            cause = cause.getCause(); 
        } 
        printWriter.close(); 
        String result = writer.toString(); 
        sb.append(result); 
        //保存至文件  
        try { 
        	// The hour-resolution pattern gives every crash in the same hour the same file name.
        	SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd-HH"); 
            System.currentTimeMillis(); 
            String date = sDateFormat.format(new java.util.Date()); 
            fileName = "crash2"+"-"+ date + ".log"; 
            if (Environment.getExternalStorageState().equals( 
                    Environment.MEDIA_MOUNTED)) { 
                String path = "/mnt/sdcard/crash/"; 
                File dir = new File(path); 
                if (!dir.exists()) { 
                    dir.mkdirs(); 
                } 
                // The stream opens without append, so a later crash in the same hour overwrites
                // the earlier log.
                FileOutputStream fos = new FileOutputStream(path + fileName); 
                try { 
                    // getBytes uses the platform default charset.
                    fos.write(sb.toString().getBytes()); 
                } finally { 
                    fos.close(); 
                } 
            } 
        } catch (Exception e) { 
            fileName = null; 
        } 
        return fileName; 
    } 
}
