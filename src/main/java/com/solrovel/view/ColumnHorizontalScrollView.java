/*
 * Scroll container that shows the left shade once scrolled from the start and the right shade
 * while the tabs still reach past the right edge. It rechecks after every scroll and layout.
 */
package com.solrovel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 栏目横向滚动条：栏目超出宽度时，按滚动位置显示左右两侧的阴影
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View mTabs;
	private View mShadeLeft;
	private View mShadeRight;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, View tabs, View shadeLeft, View shadeRight,
			View more, View column) {
		mTabs = tabs;
		mShadeLeft = shadeLeft;
		mShadeRight = shadeRight;
		updateShade();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShade();
	}

	private void updateShade() {
		// Nothing happens until setParam supplies the views.
		if (mTabs == null) return;
		int x = getScrollX();
		mShadeLeft.setVisibility(x > 0 ? VISIBLE : GONE);
		// E.g. width 300 and tabs 500: at scrollX 0 only the right shade shows; at 200, 200 + 300
		// is not below 500, so only the left shade shows.
		mShadeRight.setVisibility(x + getWidth() < mTabs.getWidth() ? VISIBLE : GONE);
	}
}
