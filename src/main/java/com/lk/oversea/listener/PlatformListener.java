package com.lk.oversea.listener;

/**
 * 公共监听器
 */
public interface PlatformListener {

	/**
	 * 回调成功监听方法
	 */
	void onSuccess(int code,String msg);
	
	
	/**
	 * 回调失败监听方法
	 */
	void onFail(int code,String msg);
}
