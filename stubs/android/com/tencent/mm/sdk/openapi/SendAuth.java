package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat sign-in request type (WeChat sign-in is not rebuilt).
 */
public class SendAuth {
	public static class Req {
		public String scope;
		public String state;
	}
}
