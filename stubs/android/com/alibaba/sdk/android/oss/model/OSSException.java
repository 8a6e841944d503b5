/*
 * Stand-in for the Aliyun OSS error: wraps the local storage error.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	public OSSException(Throwable cause) {
		super(cause);
	}
}
