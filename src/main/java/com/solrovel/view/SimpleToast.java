/*
 * Shows a short toast with the given text from any context.
 */
package com.solrovel.view;

import android.content.Context;
import android.widget.Toast;

//简单提示
public class SimpleToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
