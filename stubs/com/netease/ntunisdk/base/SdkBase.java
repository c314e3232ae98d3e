/*
 * Stand-in for NetEase UniSDK's SdkBase, the base class of a channel adapter: keeps props, features, the login
 * state and loginSdkInstMap; the callbacks to the game (loginDone, logoutDone, checkOrderDone, exitDone,
 * shareFinished) only log, under the tag "UniSDK", what the game would receive. Not the real UniSDK.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {
	private static final String TAG = "UniSDK";

	/** Other channel SDKs packed beside this one, by name (e.g. "twitter"). */
	public static Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();

	protected Context myCtx;
	protected boolean hasInit;
	private final Map<String, String> props = new HashMap<String, String>();
	private final Map<String, Boolean> features = new HashMap<String, Boolean>();
	private int loginStat = 0;

	public SdkBase(Context ctx) {
		myCtx = ctx;
	}

	public abstract void init(OnFinishInitListener listener);

	public abstract void login();

	public abstract void logout();

	public abstract void checkOrder(OrderInfo order);

	public abstract String getLoginUid();

	public abstract String getLoginSession();

	public abstract String getChannel();

	public abstract String getSDKVersion();

	public void switchAccount() {
	}

	public void exit() {
		Log.i(TAG, "exit");
	}

	public boolean openExitView() {
		return false;
	}

	public void openManager() {
	}

	public void updateAchievement(String achievementId, int step) {
	}

	public void upLoadUserInfo() {
	}

	public void share(ShareInfo shareInfo) {
		Log.i(TAG, "share " + ShareInfo.obj2JsonStr(shareInfo));
	}

	public void extendFunc(String json) {
	}

	public String getUniSDKVersion() {
		return "";
	}

	protected void trackCustomEvent(String eventName, String json) {
	}

	public void sdkOnNewIntent(Intent intent) {
	}

	public void sdkOnStart() {
	}

	public void sdkOnRestart() {
	}

	public void sdkOnResume() {
	}

	public void sdkOnPause() {
	}

	public void sdkOnStop() {
	}

	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// ---- props, features, login state ----

	public String getPropStr(String key) {
		return props.get(key);
	}

	public void setPropStr(String key, String value) {
		Log.d(TAG, "setPropStr " + key + "=" + value);
		props.put(key, value);
	}

	public int getPropInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(props.get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getUserInfo(String key) {
		return props.get(key);
	}

	public void setFeature(String feature, boolean on) {
		Log.d(TAG, "setFeature " + feature + "=" + on);
		features.put(feature, on);
	}

	public boolean hasFeature(String feature) {
		return Boolean.TRUE.equals(features.get(feature));
	}

	public void setLoginStat(int stat) {
		Log.d(TAG, "setLoginStat " + stat);
		loginStat = stat;
	}

	public boolean hasLogin() {
		return loginStat > 0;
	}

	/** Drops the login props (UIN, USR_NAME, SESSION, LOGIN_TYPE) and the login state. */
	public void resetCommonProp() {
		Log.d(TAG, "resetCommonProp");
		props.remove("UIN");
		props.remove("USR_NAME");
		props.remove("SESSION");
		props.remove("LOGIN_TYPE");
		loginStat = 0;
	}

	// ---- results handed to the game ----

	public void loginDone(int code) {
		Log.i(TAG, "loginDone code=" + code + " uid=" + getPropStr("UIN") + " loginType=" + getPropStr("LOGIN_TYPE"));
	}

	public void logoutDone(int code) {
		Log.i(TAG, "logoutDone code=" + code);
	}

	public void checkOrderDone(OrderInfo order) {
		Log.i(TAG, "checkOrderDone orderId=" + order.getOrderId() + " status=" + order.getOrderStatus()
				+ " errReason=" + order.getOrderErrReason());
	}

	public void exitDone() {
		Log.i(TAG, "exitDone");
	}

	public void shareFinished(boolean success) {
		Log.i(TAG, "shareFinished " + success);
	}
}
