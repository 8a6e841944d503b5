/*
 * Sends a CmdEntity as an encrypted POST on a background thread, decrypts the reply, and reads it
 * as a ResultEntity to choose between the callback's success and failure paths on the UI thread. A
 * single instance is built lazily from the application context. Its constructor starts
 * network-provider location updates, and the first fix is stored and stamped onto every later
 * request. The Gson helpers let callers turn the raw success string into their own types.
 */
package com.solrovel.connection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrovel.R;
import com.solrovel.biz.BizGlobal;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.CmdHelper;
import com.solrovel.helper.InternetHelper;
import com.solrovel.helper.JsonHelper;
import com.solrovel.helper.MD5;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SysTools;
import com.solrovel.utils.LogUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <pre>
 * 1.业务请求网络连接帮助类
 * 2.使用单件模式
 * 异步POST方式连接网络，自动解析数据
 * 返回json字符串
 * 
 * 使用　getInstance获取ConnectHelper对象
 * 使用　requestData请求数据并返回数据
 * 使用　cancelRequest取消请求
 * 使用　getData获取数据
 * </pre>
 */
public class ConnectHelper {
	
	public static final String SERVICE_URL = "http://203.0.113.10/NewAPI/GyCmdService.ashx";
	public static final String NORMAL_NEW_SERVICE="http://203.0.113.10/NewAPI/";
	public static final String NORMAL_SERVICE="http://203.0.113.10/NewGyDataService/";
	public static final String TEST_SERVICE="http://203.0.113.10/TestGyDataService/";
	public static final int RESPONSE_CODE_OK = 200;
	private Context mContext = null;
	private ConnectTask mConnectTask = null;
	private Gson mGson = null;
	private static ConnectHelper sConnectHelper = null;
	private static Object mLock = new Object();
	private LocationManager mLocationManager = null;
	private String mLng = null;
	private String mLat = null;

	private ConnectHelper(Context context) {
		mContext = context;
		mGson = new Gson();
		getLocation();
	}

	/**
	 * 获取ConnectHelper对象
	 * 
	 * @param context
	 * @return
	 */
	public static ConnectHelper getInstance(Context context) {
		// Double-checked creation: only the first caller's context is used, and it is swapped for
		// the application context, so later contexts passed here are ignored.
		if (sConnectHelper == null) {
			synchronized (mLock) {
				if (sConnectHelper == null) {
					sConnectHelper = new ConnectHelper(
							context.getApplicationContext());
				}
			}
		}

		return sConnectHelper;
	}
	
	/**
	 * Updates are requested only when the network provider is enabled, at most every 10000 ms or
	 * 10 m. Otherwise mLat and mLng stay null and requests carry null coordinates.
	 */
	private void getLocation(){
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);// 返回LocationManager对象  
		boolean networkProvideerEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(networkProvideerEnabled){
        	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000,10,listener);
        }
	}
	
	  /**
	   * The listener removes itself after the first fix, so the coordinates are captured once per
	   * instance and never refreshed.
	   */
	  private final LocationListener listener = new LocationListener() {  
          @Override  
          public void onLocationChanged(Location location) {  
        	  mLat = String.valueOf(location.getLatitude());  
          	  mLng = String.valueOf(location.getLongitude());
          	mLocationManager.removeUpdates(this);
          }  

          @Override  
          public void onProviderDisabled(String provider) {  

          }  

          @Override  
          public void onProviderEnabled(String provider) {  

          }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}  
      };

    public String getLng() {
  		return mLng;
  	}
  
  	public String getLat() {
  		return mLat;
  	}
  
	/**
	 * 请求数据
	 * 
	 * @param postValues
	 * @param callback
	 */
	public <T> void requestData(CmdEntity postValues,
			ResponseCallback callback) {
		// Each call creates a new task and overwrites mConnectTask, so the field only refers to
		// the most recent request. AsyncTask.execute must be called from the UI thread.
		mConnectTask = new ConnectTask(callback);
		mConnectTask.execute(postValues);
	}

	/**
	 * 获取数据
	 * 
	 * @param responseInfo
	 * @param clz
	 * @return
	 */
	public <T> T getData(String responseInfo, Class<T> clz) {
		return mGson.fromJson(responseInfo, clz);
	}

	public <T> ArrayList<T> getData(String responseInfo, Type type) {

		return mGson.fromJson(responseInfo, type);
	}

	/**
	 * 数据转成json
	 * 
	 * @param object
	 * @param type
	 * @return
	 */
	public String convertToJson(Object object, Type type) {
		return mGson.toJson(object, type);
	}

	/**
	 * Passing false does not interrupt a running request. Once the background work ends,
	 * onCancelled runs instead of onPostExecute.
	 */
	public void cancelRequest(ConnectTask asyncTask) {
		asyncTask.cancel(false);
	}

	class ConnectTask extends AsyncTask<CmdEntity, Integer, String> {

		private ResponseCallback mCallback = null;
		private ConnectTask(ResponseCallback callback) {
			mCallback = callback;
		}

		@Override
		protected String doInBackground(CmdEntity... params) {
			String response = null;
			try {
				// The URL is the server base from BizGlobal plus "GyCmdService.ashx", so the base
				// must end with a slash. Any exception, including a decryption failure, is logged
				// and leaves response null, which onPostExecute reports as no response.
				response = requestByPost(mContext,((BizGlobal) mContext).getServerIP()+"GyCmdService.ashx", params[0]);
			} catch (Exception e) {
				LogUtils.printError(mContext, "request exception: "
						+ e.getMessage());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result, for example after an exception or an empty reply, becomes
			// RESPONSE_FAILURE_NO_RESPONSE.
			if (TextUtils.isEmpty(result)) {
				if (mCallback != null)
					mCallback.onFailure(new ResponseFailure(
							ResponseFailure.RESPONSE_FAILURE_NO_RESPONSE,
							mContext.getString(R.string.connection_error_no_response)));
			} else {
				if (mCallback != null){
					// The reply is parsed only far enough to read isError and ResultStr. On
					// success the raw JSON string is handed on, so the caller parses it with
					// getData into its own type.
					ResultEntity resultEntity = getData(result, ResultEntity.class);
					// An unparseable reply that yields null is reported as a business error with a
					// null description.
					if(resultEntity == null || resultEntity.isError){
						 mCallback.onFailure(new ResponseFailure(ResponseFailure.RESPONSE_FAILURE_BUSINUSS_ERROR,
								 resultEntity == null ? null : resultEntity.ResultStr));
					}else{
						mCallback.onSuccess(result);
					}
				}
					
			}
		}

		@Override
		protected void onCancelled() {
			if (mCallback != null)
				mCallback.onCancel();
		}

		/**
		 * Shared header fields are filled in before hashing. ReqMd5 depends on AreaToken,
		 * DeviceId, ClientId and ReqTime, so those must be set first. A null field is concatenated
		 * as the text "null".
		 */
		private String requestByPost(Context context, String url, CmdEntity request) throws Exception {
			BizGlobal bizglobal =(BizGlobal) context.getApplicationContext();
			request.AreaToken = bizglobal.getSystemConfig().AreaToken;
			request.lat=mLat;
			request.lng=mLng;
			request.DeviceId = bizglobal.getMachineIMEI();
			request.ClientId = bizglobal.getUserOid();
			request.ReqTime = SysTools.getSysDate();
			// If the version lookup fails, ClientVersion keeps whatever value the request already
			// had, and the request still goes out.
			try {
				request.ClientVersion = CmdHelper.getAppVersionNo(context);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			request.ReqMd5 = MD5.getMD5(request.AreaToken + request.DeviceId
					+ request.ClientId + request.ReqTime);

			// 1.将内容序列化为json字符串
			String jsonStr = JsonHelper.toJSON(request);
			// 2.加密字符。
			String encodeStr = com.solrovel.helper.SymmetricMethod.encryptString(jsonStr);
			// 3.将内容放入key-hashmap中。
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The whole encrypted request travels as the single form field "P".
			list.add(new BasicNameValuePair("P", encodeStr));
			// 4.访问服务端服务。
			String resultStr = InternetHelper.httpPost(url, list);
			// 5.返回客户端消息
			return com.solrovel.helper.SymmetricMethod.decryptString(resultStr);
		}


	}
}
