/*
 * Stand-in for the Alibaba trade SDK result codes.
 */
package com.alibaba.sdk.android;

public class ResultCode {
	public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(1);
	public static final ResultCode USER_CANCEL = new ResultCode(2);

	public final int code;

	private ResultCode(int code) {
		this.code = code;
	}
}
