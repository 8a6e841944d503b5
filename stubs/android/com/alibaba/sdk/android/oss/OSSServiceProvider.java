package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Aliyun OSS service provider: hands out the local OSSService.
 */
public class OSSServiceProvider {
	private static final OSSService SERVICE = new OSSService();

	public static OSSService getService() {
		return SERVICE;
	}
}
