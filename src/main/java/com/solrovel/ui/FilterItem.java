/*
 * A LinearLayout whose content is inflated from filter_item into itself at construction.
 */
package com.solrovel.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solrovel.R;

/**
 * FilterView 的一行：三个标签 item1..item3。
 */
public class FilterItem extends LinearLayout {

	public FilterItem(Context context) {
		super(context);
		View.inflate(context, R.layout.filter_item, this);
	}
}
