/*
 * Builds AlertDialogs without showing them, so callers call show themselves.
 */
package com.solrovel.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

//对话框帮助类
public class DialogTool {

	//提示对话框：listener1对应text1(确定位置)，listener2对应text2(取消位置)；只创建不显示
	public static AlertDialog CreateAlterDialog(Context context, String message, String title,
			OnClickListener listener1, OnClickListener listener2, String text1, String text2) {
		// A null listener still gives a button, and tapping it just dismisses the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(text1, listener1).setNegativeButton(text2, listener2).create();
	}

	//列表对话框；icon为0时不显示图标
	public static AlertDialog createListDialog2(Context context, int icon, String title, String[] items,
			OnClickListener listener) {
		// The items are listed in order, and the listener receives the tapped item's index.
		return new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setItems(items, listener).create();
	}
}
