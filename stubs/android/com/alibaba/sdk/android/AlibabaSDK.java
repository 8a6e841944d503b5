/*
 * Stand-in for the Alibaba trade SDK entry point (no trade service is served here). The only
 * service asked for is ItemService, which never completes a payment.
 */
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.trade.ItemService;

public class AlibabaSDK {
	public static <T> T getService(Class<T> type) {
		// Any type ItemService cannot be cast to throws ClassCastException here, whereas the SDK
		// returns the service asked for.
		return type.cast(new ItemService());
	}
}
