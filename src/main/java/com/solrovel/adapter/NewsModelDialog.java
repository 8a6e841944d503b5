/*
 * A dialog that closes itself when a touch lands outside the view with id newsmodelwindow.
 * onTouchEvent finds that view's area by centering its right and bottom extents inside the visible
 * window frame. If the raw touch point falls outside that area, the dialog is dismissed and the
 * event is consumed.
 */
package com.solrovel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.solrovel.R;

public class NewsModelDialog  extends Dialog{

	public NewsModelDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public NewsModelDialog(Context context, int theme) {
        super(context, theme);
	}
	public NewsModelDialog(Context context) {
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect rect = new Rect();

	    final View decorView = findViewById(R.id.newsmodelwindow);
	    decorView.getWindowVisibleDisplayFrame(rect);

	    // Example: a frame right edge of 1080 and a view right edge of 900 give left 90 and right
	    // 990, and the vertical bounds are worked out the same way. The content must contain
	    // newsmodelwindow, or the lookup above returns null.
	    Rect rect2 = new Rect((rect.right - decorView.getRight())/2,(rect.bottom - decorView.getBottom())/2, (rect.right - decorView.getRight())/2+decorView.getRight(),(rect.bottom - decorView.getBottom())/2+decorView.getBottom());

	    // 点击对话框区域之外时关闭
	    if(!rect2.contains((int) event.getRawX(), (int) event.getRawY()))
	    {
	       this.dismiss();
	       return true;
	    }

	    return super.onTouchEvent(event);
	}

}
