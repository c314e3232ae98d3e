/*
 * Forwards each broadcast it receives to a new LiveOpsGCMBroadcastReceiver, unless the "isOpenGcm"
 * flag in the private "koreaoksdk" preferences is false; PlatformState.googleGcm writes that flag.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igaworks.liveops.pushservice.LiveOpsGCMBroadcastReceiver;

public class GoogleGcmReceiver  extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("koreaoksdk", Activity.MODE_PRIVATE);
		// A missing key counts as enabled, so forwarding stays on until googleGcm stores false.
		boolean isOpenGcm = sharedPreferences.getBoolean("isOpenGcm", true);
		
		if (isOpenGcm){
			LiveOpsGCMBroadcastReceiver liveOpsGCMBroadcastReceiver = new LiveOpsGCMBroadcastReceiver();
			liveOpsGCMBroadcastReceiver.onReceive(context, intent);
		}
	}
}
