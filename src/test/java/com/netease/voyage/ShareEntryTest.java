/*
 * Checks that the WBShareActivity, WXEntryActivity and YXEntryActivity callbacks are exported in
 * the app's manifest and that each one starts through Robolectric without finishing at once.
 */
package com.netease.voyage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.netease.voyage.wbapi.WBShareActivity;
import com.netease.voyage.wxapi.WXEntryActivity;
import com.netease.voyage.yxapi.YXEntryActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareEntryTest {

	@Test
	public void theShareCallbacksAreDeclaredForOtherAppsAndStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Activity> entry : List.of(WBShareActivity.class, WXEntryActivity.class, YXEntryActivity.class)) {
			// Looks the activity up in the app's manifest; the exported flag is what lets another
			// app's answer reach it.
			ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, entry), 0);
			assertTrue(entry.getName(), info.exported);
			Intent answer = new Intent().setClassName(app.getPackageName(), entry.getName());
			// Started with an intent aimed at its own class, as an outside answer would be, the
			// activity must still be open after setup.
			Activity started = Robolectric.buildActivity(entry, answer).setup().get();
			assertFalse(entry.getName(), started.isFinishing());
		}
	}
}
