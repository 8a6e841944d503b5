package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open API handle (WeChat sign-in is not rebuilt).
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendAuth.Req req);
}
