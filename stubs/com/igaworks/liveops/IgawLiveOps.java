/*
 * Stand-in for the IgaWorks LiveOps SDK: logs each call under the tag "IgaWorks"; shows nothing. A popup-resource
 * request answers "nothing received" (false) at once.
 */
package com.igaworks.liveops;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

public class IgawLiveOps {
	private static final String TAG = "IgaWorks";

	public static void initialize(Activity activity) {
		Log.i(TAG, "initialize");
	}

	public static void requestPopupResource(Activity activity, LiveOpsPopupResourceEventListener listener) {
		Log.i(TAG, "requestPopupResource -> nothing received");
		listener.onReceiveResource(false);
	}

	public static void setNotificationIconStyle(Activity activity, String smallIcon, String largeIcon, int color) {
		Log.i(TAG, "setNotificationIconStyle " + smallIcon + " " + largeIcon + " " + Integer.toHexString(color));
	}

	public static void enableService(Activity activity, boolean enable) {
		Log.i(TAG, "enableService " + enable);
	}

	/** The third argument is the deep-link listener of the real SDK; the project always passes null. */
	public static void showPopUp(Activity activity, String key, Object deepLinkListener) {
		Log.i(TAG, "showPopUp " + key);
	}

	public static void setNormalClientPushEvent(Activity activity, int seconds, String contents, int eventId, boolean display) {
		Log.i(TAG, "setNormalClientPushEvent " + seconds + " " + contents + " " + eventId + " " + display);
	}

	public static void resume(Activity activity) {
		Log.i(TAG, "resume");
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}
}
