/*
 * A TextView created from XML attributes; setTvText only forwards to setText.
 */
package com.solrovel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * FilterItem 中的一个标签。
 */
public class FilterItemItem extends TextView {

	public FilterItemItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTvText(String text) {
		setText(text);
	}
}
