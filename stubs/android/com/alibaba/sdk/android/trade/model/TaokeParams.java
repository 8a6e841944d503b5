/*
 * Stand-in for the Taobao affiliate parameters.
 */
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
	public String pid;
	public String unionId;
}
