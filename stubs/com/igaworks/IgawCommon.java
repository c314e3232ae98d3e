/* Stand-in for the IgaWorks SDK's IgawCommon: logs each call under the tag "IgaWorks"; sends nothing. */
package com.igaworks;

import android.app.Activity;
import android.util.Log;

public class IgawCommon {
	public static void setUserId(Activity activity, String userId) {
		Log.i("IgaWorks", "setUserId " + userId);
	}

	public static void startSession(Activity activity) {
		Log.i("IgaWorks", "startSession");
	}

	public static void endSession() {
		Log.i("IgaWorks", "endSession");
	}
}
