/*
 * Delivers broadcasts to the manifest's receivers the way the system would, then checks their
 * effects through log lines. broadcast() resolves the receivers declared for an intent within the
 * app's own package, requires exactly one and calls onReceive on a fresh instance of each. The
 * tests check that GCM pushes follow the googleGcm switch in PlatformState and that one
 * install-referrer broadcast reaches three services in a fixed order.
 */
package com.taltevel.channel;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/** As the system delivers a broadcast to the manifest's receivers: a new receiver for each match. */
	private static void broadcast(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the lookup to this app's own receivers.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0);
		assertEquals(1, receivers.size());
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	private static int pushes() throws Exception {
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.netease.dhhzlggkr").putExtra("message", "hi"));
		// Returns the running total of IgaWorks lines, so each delivered push raises it by one.
		return ShadowLog.getLogsForTag("IgaWorks").size();
	}

	@Test
	public void gcmPushReachesThePushReceiverUnlessTheSwitchTurnedItOff() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(1, pushes());
		PlatformState.getInstance().googleGcm(game, "false");
		// Switched off, the push is dropped and the total stays at 1; switched back on, the next
		// push arrives and the total reaches 2.
		assertEquals(1, pushes());
		PlatformState.getInstance().googleGcm(game, "true");
		assertEquals(2, pushes());
	}

	@Test
	public void installReferrerReachesTnkAppsFlyerAndCashslideInOrder() throws Exception {
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
		// Keeps, in log order, the tags of the lines that echo the referrer.
		List<String> tags = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("utm_source=test"))
				.map(l -> l.tag).collect(Collectors.toList());
		assertEquals(List.of("TNK", "AppsFlyer", "Cashslide"), tags);
	}
}
