/*
 * Stand-in for the Aliyun OSS service provider: hands out the local OSSService.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static final OSSService SERVICE = new OSSService();

	public static OSSService getService() {
		return SERVICE;
	}
}
