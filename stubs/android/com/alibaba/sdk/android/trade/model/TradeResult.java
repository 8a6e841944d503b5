package com.alibaba.sdk.android.trade.model;

/**
 * Stand-in for the Taobao trade result (never produced: the stand-in trade never succeeds).
 */
public class TradeResult {
}
