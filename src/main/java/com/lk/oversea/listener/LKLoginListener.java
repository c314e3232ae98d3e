package com.lk.oversea.listener;

public interface LKLoginListener extends PlatformListener{
	
	/**
	 * 取消登录的回掉
	 * @param code
	 * @param msg
	 */
	public void onCancel(int code ,String msg);
	
	

}
