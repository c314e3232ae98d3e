/* Stand-in for the Cashslide install-referrer receiver: logs the intent under the tag "Cashslide". */
package kr.co.cashslide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Cashslide", "ReferrerReceiver.onReceive " + intent + " " + (intent == null ? null : intent.getExtras()));
	}
}
