/*
 * Static fields shared across the process; both are null until first set.
 */
package com.taltevel.helper.utils;

/**
 * 当前游戏账号和服务器，进入游戏/创建角色时设置，支付时读取。
 */
public class User {

	/** 账号名(进入游戏时的 userName) */
	public static String userId;

	public static String serverId;
}
