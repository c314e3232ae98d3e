/* Stand-in for the Cashslide SDK: logs each call under the tag "Cashslide"; sends nothing. */
package kr.co.cashslide;

import android.app.Activity;
import android.util.Log;

public class Cashslide {
	private final String appId;

	public Cashslide(Activity activity, String appId) {
		this.appId = appId;
		Log.i("Cashslide", "Cashslide " + appId);
	}

	public void appFirstLaunched() {
		Log.i("Cashslide", "appFirstLaunched " + appId);
	}
}
