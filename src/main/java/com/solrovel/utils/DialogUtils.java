/*
 * Wraps dialogs for one Activity: a single reused ProgressDialog that is shown, retitled and
 * dismissed, and a one-shot list dialog that reports the chosen index through a BaseCallback.
 */
package com.solrovel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.solrovel.presenter.BaseCallback;

//对话框工具类
public class DialogUtils {

	private final Activity mActivity;
	private ProgressDialog mProgressDialog = null;

	public DialogUtils(Activity activity) {
		mActivity = activity;
	}

	public void showProgressDialog(String message) {
		// The dialog is created once and kept, so later calls, including setProgress, update the
		// same dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	//更新进度文字，对话框未显示时先显示
	public void setProgress(String message) {
		showProgressDialog(message);
	}

	public void closeProgressDialog() {
		// Does nothing when no dialog exists or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void showListDialog(String title, String[] items, final BaseCallback<Integer> callback) {
		new AlertDialog.Builder(mActivity).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.execute(which);
					}
				}).show();
	}
}
