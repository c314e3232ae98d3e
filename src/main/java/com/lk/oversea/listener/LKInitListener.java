package com.lk.oversea.listener;

public interface LKInitListener extends PlatformListener{
	
	/**
	 * 切换帐号的监听
	 * @param code
	 * @param msg
	 */
	public void onLogout(int code ,String msg);

}
