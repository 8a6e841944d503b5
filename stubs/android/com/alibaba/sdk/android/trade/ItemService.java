/*
 * Stand-in for the Taobao item/trade service. No trade is possible here: every item detail
 * request ends unpaid, reported on the UI thread through onFailure.
 */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class ItemService {
	public void showTaokeItemDetailByItemId(Activity activity, final TradeProcessCallback callback,
			TaeWebViewUiSettings settings, long itemId, int type, Map<String, String> params, TaokeParams taokeParams) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callback.onFailure(ResultCode.USER_CANCEL.code, "trade not available");
			}
		});
	}
}
