/*
 * Caches a row's child views by id in a SparseArray kept as the row's tag, so repeated getView
 * calls skip findViewById.
 */
package com.solrovel.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder：子控件按id缓存在convertView的tag中
 */
public class CommonViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T getView(View convertView, int id) {
		// The row tag must be left to this class; any other tag object makes this cast fail.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		// A child that isn't found is stored as null and searched for again next time.
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
