/* Stand-in for the Facebook SDK's AppEventsLogger: logs each event under the tag "FacebookAppEvents"; sends nothing. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
	private static final String TAG = "FacebookAppEvents";

	public static AppEventsLogger newLogger(Context context) {
		Log.i(TAG, "newLogger");
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.i(TAG, "logEvent " + eventName + " " + parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.i(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
	}
}
