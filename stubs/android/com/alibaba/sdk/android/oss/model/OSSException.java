package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the Aliyun OSS error: wraps the local storage error.
 */
public class OSSException extends Exception {
	public OSSException(Throwable cause) {
		super(cause);
	}
}
