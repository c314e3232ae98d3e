/* Stand-in for the Naver cafe SDK (Glink): logs each call under the tag "NaverCafe"; opens nothing. */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Glink {
	private static final String TAG = "NaverCafe";

	public interface OnSdkStoppedListener {
		void onSdkStopped();
	}

	public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
		Log.i(TAG, "init clientId=" + clientId + " cafeId=" + cafeId);
	}

	public static void startHome(Activity activity) {
		Log.i(TAG, "startHome");
	}

	public static void startWidget(Activity activity) {
		Log.i(TAG, "startWidget");
	}

	public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
		Log.i(TAG, "setOnSdkStoppedListener " + listener);
	}
}
