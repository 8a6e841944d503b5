/*
 * A plain ListView subclass with no added behavior; PullDownView creates it in code.
 */
package com.solrovel.controls;

import android.content.Context;
import android.widget.ListView;

/**
 * PullDownView中的列表
 */
public class ScrollOverListView extends ListView {

	public ScrollOverListView(Context context) {
		super(context);
	}
}
