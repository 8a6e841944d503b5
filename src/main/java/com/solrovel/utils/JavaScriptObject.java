/*
 * Bridge object whose public methods are called from page JavaScript inside an ExtendWebView,
 * working on the host BasePresenterActivity's global state, dialogs and connection helper. It
 * reports device and login info, opens a Taobao item page through the Alibaba trade SDK, and runs
 * a phone/password login whose result is pushed back into the page through SetUserLogin.
 */
package com.solrovel.utils;

import android.text.TextUtils;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.solrovel.R;
import com.solrovel.biz.BizSystem;
import com.solrovel.biz.BizUser;
import com.solrovel.connection.ResponseCallback;
import com.solrovel.connection.ResponseFailure;
import com.solrovel.entity.UserInfo;
import com.solrovel.helper.CmdEntity;
import com.solrovel.helper.PostParam;
import com.solrovel.helper.ResultEntity;
import com.solrovel.helper.SymmetricMethod;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.ExtendWebView;
import com.solrovel.view.SimpleToast;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

public class JavaScriptObject {

	public static final String INTERFACE_NAME = "ZgyWeb";
	private final ExtendWebView mWebView;
	private final BasePresenterActivity mActivity;

	public JavaScriptObject(BasePresenterActivity activity, ExtendWebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	/**
	 * Returns "IMEI,userOid,flag", where the flag is "1" when logged in and "2" otherwise, e.g.
	 * "abc,42,2".
	 */
	public String getBaseInfo() {
		return new StringBuilder().append(mActivity.mBizGlobal.getMachineIMEI()).append(",")
								  .append(mActivity.mBizGlobal.getUserOid()).append(",")
								  .append(mActivity.mBizGlobal.getIsLogin() ? "1" : "2")
								  .toString();
	}

	public void ShowPro(long id) {	       
	    TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
	    TaokeParams taokeParams = new TaokeParams();
	    taokeParams.pid = "YOUR_TAOKE_PID"; // 淘宝客的pid
	    taokeParams.unionId = "null";
	
	    ItemService itemService = AlibabaSDK.getService(ItemService.class);
	    // Opens the item detail with the Taoke parameters. The callback only shows toasts, and it
	    // tells an order-confirmation failure apart from every other failure or cancel.
	    itemService.showTaokeItemDetailByItemId(
	            mActivity,
	            new TradeProcessCallback() {
	                /**支付成功的回调*/
	                @Override
	                public void onPaySuccess(TradeResult tradeResult) {
	                    SimpleToast.showToast(mActivity, "支付成功");
	                }
	
	                /**支付错误或者支付取消的回调*/
	                @Override
	                public void onFailure(int code, String msg) {
	                    if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
	                        SimpleToast.showToast(mActivity, "确认交易订单失败");
	                    } else {
	                        SimpleToast.showToast(mActivity, "交易取消");
	                    }
	                }
	            },
	            taeWebViewUiSettings,
	            id,  // 商品ID
	            1, // 商品详情打开方式
	            null,
	            taokeParams); // 大客的参数，没有可为字段null
	}
	
	public void login(String phone, String password) {
		mActivity.mDialogUtils.showProgressDialog(mActivity.getString(R.string.logining));

		// Builds command 19004 from the global state, and both fields are sent with the same "A01"
		// value. The progress dialog shown above is closed in both onSuccess and onFailure.
		CmdEntity request = BizUser.getCmdEntity(mActivity.mBizGlobal, 19004);
		request.ListParm.add(new PostParam("MobileNumber", phone,"A01"));
		request.ListParm.add(new PostParam("Password", password,"A01"));
		mActivity.mConnectHelper.requestData(request, new ResponseCallback() {

			@Override
			public void onSuccess(String json) {
				mActivity.mDialogUtils.closeProgressDialog();
				ResultEntity entity = mActivity.mConnectHelper.getData(json, ResultEntity.class);
				// A null entity or an empty ResultStr ends quietly with no toast. Otherwise
				// ResultStr is decrypted and parsed as UserInfo.
				if (entity != null && !TextUtils.isEmpty(entity.ResultStr)) {
					try {
						UserInfo userInfo = mActivity.mConnectHelper.getData(SymmetricMethod.decryptString(entity.ResultStr),UserInfo.class);
						saveUserInfo(userInfo);
						// The page's SetUserLogin gets the user id only after the profile is saved
						// and the global state is updated.
						mWebView.loadUrl("javascript:SetUserLogin('" + userInfo.UserId + "')");
					} catch (Exception e) {
						// An exception while decrypting, parsing or calling the page returns
						// early, so the success toast is skipped. saveUserInfo handles its own
						// exceptions.
						return;
					}
					
					SimpleToast.showToast(mActivity, mActivity.getString(R.string.login_success));
				}
			}

			@Override
			public void onFailure(ResponseFailure error) {
				SimpleToast.showToast(mActivity, error.getFailureDesc());
				mActivity.mDialogUtils.closeProgressDialog();
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * Sets IsCanSay and UserState to "1", stores the profile and login flags, then refreshes the
	 * global config, user id and login state. An exception is shown as a toast and leaves the
	 * later steps undone.
	 */
	private void saveUserInfo(UserInfo userInfo) {
		try {
			userInfo.IsCanSay = "1";
			userInfo.UserState = "1";
			BizUser.SaveUserInfo(mActivity, userInfo);
			BizSystem.SetUserReged(mActivity);
			BizSystem.SetAutoLog(mActivity, "1");

			// 刷新全局信息
			mActivity.mBizGlobal.setSystemConfig(new BizSystem().GetSystemConfig(mActivity));
			mActivity.mBizGlobal.setUserOid(userInfo.UserId);
			mActivity.mBizGlobal.setIsLogin(true);

		} catch (Exception e) {
			SimpleToast.showToast(mActivity, e.getMessage());
		}
	}
}
