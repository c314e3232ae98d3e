package com.lk.oversea.listener;

/**
 * 支付回掉接口
 *
 */
public interface LKPayListener extends PlatformListener{
	
	
	/**
	 * 取消支付的回掉
	 */
	 void onCancel(int code ,String msg);
	
}
