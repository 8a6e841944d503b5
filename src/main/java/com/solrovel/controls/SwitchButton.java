/*
 * A CompoundButton that takes the platform checkbox style as its default style, so it draws and
 * toggles like a checkbox.
 */
package com.solrovel.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮（以系统复选框样式显示）
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.checkboxStyle);
	}
}
