/*
 * Behaves the same as NewsChannelAdapter, kept as its own type for the grid of other channels.
 */
package com.solrovel.adapter;

import android.content.Context;

import com.solrovel.entity.NewsModel;

import java.util.ArrayList;

/**
 * 其他频道适配器，与我的频道相同
 */
public class NewsOtherAdapter extends NewsChannelAdapter {

	public NewsOtherAdapter(Context context, ArrayList<NewsModel> channelList) {
		super(context, channelList);
	}
}
