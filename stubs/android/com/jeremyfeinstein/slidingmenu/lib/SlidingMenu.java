/*
 * Stand-in for the SlidingMenu library: a FrameLayout that takes over the activity's content
 * and shows or hides one menu view over its left or right edge.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;

	private int mMode;
	private View mSecondaryMenu;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** RIGHT puts the menu at the right edge; otherwise it is at the left. */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setSecondaryMenu(View menu) {
		if (mSecondaryMenu != null) removeView(mSecondaryMenu);
		mSecondaryMenu = menu;
		menu.setVisibility(View.GONE);
		// The menu takes the touches that land on it, so none reach the content below.
		menu.setClickable(true);
		// Side and width are fixed when the menu is added, so setMode must come first, and the
		// menu always takes four fifths of the screen (864 of 1080 pixels). The library accepts
		// setMode at any time.
		addView(menu, new LayoutParams(getResources().getDisplayMetrics().widthPixels * 4 / 5,
				LayoutParams.MATCH_PARENT, mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
	}

	/** Takes over the activity's content view (the only style the app asks for, SLIDING_CONTENT). */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; parent.getChildCount() > 0; i++) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			addView(child, i);
		}
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isSecondaryMenuShowing() {
		return mSecondaryMenu != null && mSecondaryMenu.getVisibility() == View.VISIBLE;
	}

	public void showSecondaryMenu() {
		if (mSecondaryMenu != null) mSecondaryMenu.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		if (mSecondaryMenu != null) mSecondaryMenu.setVisibility(View.GONE);
	}
}
