/* Stand-in for Unity's UnityPlayer: the current Activity, and UnitySendMessage only logs under the tag "Unity". */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
