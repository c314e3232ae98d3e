/*
 * Passes one received broadcast to three receivers in turn, TnkReceiver, AppsFlyerLib and then
 * ReferrerReceiver, each a new instance given the same context and intent; an exception in one
 * stops the later ones.
 */
package com.taltevel.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.tnkfactory.ad.TnkReceiver;

import kr.co.cashslide.ReferrerReceiver;

public class ManyInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TnkReceiver tnkReceiver = new TnkReceiver();
		tnkReceiver.onReceive(context, intent);

		AppsFlyerLib myAppsFlyerLib = new AppsFlyerLib();
		myAppsFlyerLib.onReceive(context, intent);
		
		ReferrerReceiver referrerReceiver = new ReferrerReceiver();
		referrerReceiver.onReceive(context, intent);
	}
}
