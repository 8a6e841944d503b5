/*
 * Offers empty hooks that a caller overrides as needed. ConnectHelper calls onSuccess, onFailure
 * or onCancel, but never onProgress.
 */
package com.solrovel.connection;

/**
 * <pre>
 * 使用时继承此类，重写必要方法
 * onSuccess用于响应成功
 * OnFailure用于响应失败
 * onCancel用于请求取消
 * </pre>
 */
public abstract class ResponseCallback  {

	public void onProgress(int pogress){

	}
	
	public void onSuccess(String response){
		
	}
	

	public void onFailure(ResponseFailure failure){
		
	}
	

	public void onCancel(){
		
	}
}
