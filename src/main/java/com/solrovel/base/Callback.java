/*
 * One-method callback that doAsync calls on the UI thread with the task result, or with null.
 */
package com.solrovel.base;

//异步任务结果回调
public interface Callback<T> {
	void onCallback(T result);
}
