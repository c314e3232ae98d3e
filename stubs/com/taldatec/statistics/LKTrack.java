/* Stand-in for the LK tracking SDK (LKTrack): logs each event under the tag "LKTrack"; sends nothing. */
package com.taldatec.statistics;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class LKTrack {
	public static void eventTrack(Activity activity, String eventName, Map<String, Object> values) {
		Log.i("LKTrack", "eventTrack " + eventName + " " + values);
	}
}
