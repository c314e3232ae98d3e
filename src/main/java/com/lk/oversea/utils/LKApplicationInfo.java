/*
 * Process-wide static store of the login type, account credentials, platform app id and key, and
 * the current init, login and bind listeners; other code sets and reads these fields directly.
 */
package com.lk.oversea.utils;

import com.lk.oversea.listener.LKBindListener;
import com.lk.oversea.listener.LKInitListener;
import com.lk.oversea.listener.LKLoginListener;

public class LKApplicationInfo {

	// 是否是调用自定义的账号
	public static int login_type = 0;
	// 用户账号
	public static String userName;
	// 密码
	public static String password;
	// Platform AppId
	public static String appId;
	// Platform AppKey
	public static String appKey;
	// 当前的初始化监听事件接口
	public static LKInitListener lkInitListener = null;
	// 当前的登陆回调监听事件接口
	public static LKLoginListener loginListener = null;
	// 当前的绑定成功第三方监听事件接口
	public static LKBindListener lkBindListener = null;

}
