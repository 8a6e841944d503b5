/*
 * Base for the older screens, giving them doAsync.
 */
package com.solrovel.base;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.Callable;

//旧版页面基类
public abstract class BaseActivity extends FragmentActivity {

	//在后台线程执行task，结果在UI线程交给callback；task出错时结果为null
	protected <T> void doAsync(final Callable<T> task, final Callback<T> callback) {
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				try {
					// Any exception is printed and turned into a null result, so every callback
					// must accept null.
					return task.call();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(T result) {
				// Runs on the UI thread, so the callback may touch views. It still runs if the
				// activity finished in the meantime.
				callback.onCallback(result);
			}
		}.execute();
	}
}
