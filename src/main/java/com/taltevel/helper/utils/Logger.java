/*
 * Sends debug, info and error messages to android.util.Log, always under one fixed tag.
 */
package com.taltevel.helper.utils;

import android.util.Log;

/**
 * SDK 日志，统一使用 LK_Platform 标签。
 */
public class Logger {

	private static final String TAG = "LK_Platform";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
