/*
 * Stand-in for the WeChat API factory. WeChat sign-in is not rebuilt: the handle it gives
 * reports WeChat as not installed and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean sendReq(SendAuth.Req req) {
				return false;
			}
		};
	}
}
