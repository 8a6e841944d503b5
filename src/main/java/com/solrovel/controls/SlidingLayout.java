/*
 * Hides the first child after inflation. Showing the menu makes it visible and slides the second
 * child right by the menu's width, and a swipe on a bound view calls the same show method.
 */
package com.solrovel.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 左侧菜单的双栏布局：第一个子View为左侧菜单，第二个为内容。
 * 显示菜单时内容右移菜单的宽度；在绑定的View上左右滑动也可切换
 */
public class SlidingLayout extends FrameLayout {

	private boolean mLeftVisible;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// INVISIBLE rather than GONE keeps the menu laid out, so its width is known when show
		// shifts the content.
		getChildAt(0).setVisibility(INVISIBLE);
	}

	public boolean isLeftLayoutVisible() {
		return mLeftVisible;
	}

	public void scrollToLeftLayout() {
		show(true);
	}

	public void scrollToRightLayout() {
		show(false);
	}

	private void show(boolean left) {
		mLeftVisible = left;
		View menu = getChildAt(0);
		menu.setVisibility(left ? VISIBLE : INVISIBLE);
		// Requires at least two children.
		getChildAt(1).setTranslationX(left ? menu.getWidth() : 0);
	}

	/** 在该View上向右滑动显示菜单，向左滑动显示内容 */
	public void setScrollEvent(View view) {
		final float distance = 60 * getResources().getDisplayMetrics().density;
		view.setOnTouchListener(new OnTouchListener() {
			private float mDownX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					mDownX = event.getX();
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(event.getX() - mDownX) > distance) {
					show(event.getX() > mDownX);
				}
				// Returning false leaves the touch to the bound view. A swipe longer than 60dp,
				// for example 180px at density 3, opens the menu when it moves right and closes it
				// when it moves left.
				return false;
			}
		});
	}
}
