/* Stand-in for NetEase UniSDK's UniSdkUtils logging: writes under the tag "UniSDK", the caller's tag first. */
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {
	private static final String TAG = "UniSDK";

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + ": " + msg);
	}

	public static void i(String tag, String msg) {
		Log.i(TAG, tag + ": " + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(TAG, tag + ": " + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + ": " + msg);
	}
}
