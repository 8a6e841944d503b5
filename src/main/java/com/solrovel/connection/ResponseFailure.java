/*
 * An immutable pair of failure category and message handed to ResponseCallback.onFailure.
 * ConnectHelper uses NO_RESPONSE for empty replies and BUSINUSS_ERROR for server-flagged errors,
 * and in the second case the description may be null.
 */
package com.solrovel.connection;

/**
 * 响应失败
 *
 */
public class ResponseFailure {

	public static final int RESPONSE_FAILURE_UNKNOWN = -1;
	public static final int RESPONSE_FAILURE_NO_NET = 0;
	public static final int RESPONSE_FAILURE_NO_RESPONSE = 1;
	public static final int RESPONSE_FAILURE_PARSE_ERROR = 2;
	public static final int RESPONSE_FAILURE_BUSINUSS_ERROR = 3;
	
	private int mFailureType = RESPONSE_FAILURE_UNKNOWN;
	private String mFailureDesc = null;
	
	public ResponseFailure(int failureType, String failureDesc){
		mFailureType = failureType;
		mFailureDesc = failureDesc;
	}

	/**
	 * 获取错误描述
	 * @return
	 */
	public String getFailureDesc() {
		return mFailureDesc;
	}

	/**
	 * 获取错误类型
	 * @return
	 */
	public int getFailureType() {
		return mFailureType;
	}
	
}
