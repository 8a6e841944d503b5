/*
 * Stand-in for the WeChat sign-in request type (WeChat sign-in is not rebuilt).
 */
package com.tencent.mm.sdk.openapi;

public class SendAuth {
	public static class Req {
		public String scope;
		public String state;
	}
}
