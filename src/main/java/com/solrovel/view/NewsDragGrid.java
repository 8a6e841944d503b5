/*
 * Adds nothing to OtherGridView's full-height measuring; it only passes the layout-inflation
 * constructor through.
 */
package com.solrovel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 我的频道GridView，按内容全部展开
 */
public class NewsDragGrid extends OtherGridView {

	public NewsDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
