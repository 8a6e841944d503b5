/*
 * Stand-in for the Taobao trade result (never produced: the stand-in trade never succeeds).
 */
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
