/*
 * Grid adapter for a channel list, with hooks for a move animation. setRemove marks a position to
 * hide and remove deletes it. setVisible hides the last item while a newly added one is animating
 * in, and isListChanged tells the caller whether the list was edited. The list object is shared
 * with the caller, so changes through addItem and remove show up in the caller's list too.
 */
package com.solrovel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.entity.NewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的频道适配器
 */
public class NewsChannelAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<NewsModel> channelList;
	/** 为false时隐藏最后一项（移动动画进行中） */
	private boolean isVisible = true;
	/** 待移除的位置，remove()时移除 */
	private int removePosition = -1;
	/**
	 * Set by addItem and remove, and never cleared.
	 */
	private boolean isListChanged = false;

	public NewsChannelAdapter(Context context, ArrayList<NewsModel> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public NewsModel getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		TextView textView = (TextView) view.findViewById(R.id.text_item);
		textView.setText(getItem(position).ModelName);
		// 待移除项和动画中新加入的最后一项先不显示
		if (position == removePosition || (!isVisible && position == channelList.size() - 1)) {
			textView.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public void addItem(NewsModel channel) {
		channelList.add(channel);
		isListChanged = true;
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		removePosition = position;
		notifyDataSetChanged();
	}

	public void remove() {
		// Expects setRemove to have set a real position; with the default -1 this throws.
		channelList.remove(removePosition);
		removePosition = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	public void setVisible(boolean visible) {
		// No notify here, so the change applies at the next redraw or a later notify.
		isVisible = visible;
	}

	public List<NewsModel> getChannnelLst() {
		return channelList;
	}

	public boolean isListChanged() {
		return isListChanged;
	}
}
