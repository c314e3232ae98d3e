/* Stand-in for the AppsFlyer SDK (AppsFlyerLib, also its install-referrer receiver): logs each call under the tag "AppsFlyer"; sends nothing. */
package com.appsflyer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib extends BroadcastReceiver {
	private static final String TAG = "AppsFlyer";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive " + intent + " " + (intent == null ? null : intent.getExtras()));
	}

	public static void setAppsFlyerKey(String key) {
		Log.i(TAG, "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "sendTracking");
	}

	/**
	 * This stub only logs the event, while the real SDK reports it to AppsFlyer's servers.
	 */
	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}

	public static void onActivityPause(Activity activity) {
		Log.i(TAG, "onActivityPause");
	}

	public static void onActivityResume(Activity activity) {
		Log.i(TAG, "onActivityResume");
	}
}
