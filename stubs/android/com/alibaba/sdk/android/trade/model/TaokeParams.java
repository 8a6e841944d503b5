package com.alibaba.sdk.android.trade.model;

/**
 * Stand-in for the Taobao affiliate parameters.
 */
public class TaokeParams {
	public String pid;
	public String unionId;
}
