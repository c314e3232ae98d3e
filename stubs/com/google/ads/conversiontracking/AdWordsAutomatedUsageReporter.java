/* Stand-in for Google's AdWords conversion tracking reporter: logs each call under the tag "AdWords"; sends nothing. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {
	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
		Log.i("AdWords", "enableAutomatedUsageReporting " + conversionId);
	}

	public static void disableAutomatedUsageReporting(Context context, String conversionId) {
		Log.i("AdWords", "disableAutomatedUsageReporting " + conversionId);
	}
}
