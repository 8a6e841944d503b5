/*
 * Stand-in for the WeChat open API handle (WeChat sign-in is not rebuilt).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendAuth.Req req);
}
