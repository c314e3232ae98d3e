/* Stand-in for the TNK Factory install-referrer receiver: logs the intent under the tag "TNK". */
package com.tnkfactory.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TnkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TNK", "TnkReceiver.onReceive " + intent + " " + (intent == null ? null : intent.getExtras()));
	}
}
