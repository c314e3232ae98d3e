/* Stand-in for the IgaWorks LiveOps GCM push receiver: logs the intent under the tag "IgaWorks"; shows nothing. */
package com.igaworks.liveops.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LiveOpsGCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("IgaWorks", "LiveOpsGCMBroadcastReceiver.onReceive " + intent + " " + (intent == null ? null : intent.getExtras()));
	}
}
