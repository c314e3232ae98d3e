package com.lk.oversea;

import android.content.Intent;
import android.widget.Toast;

import com.taltevel.helper.OKGameLauncherActivity;

import java.io.File;

import lkserver.LKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: the app launched as Android's launcher would, with the LK server replacement on
 * 127.0.0.1, then the steps of -Dsteps ("click:NAME;type:NAME=TEXT;back"), each followed by the top
 * window's views, the SDK's new log lines and a PNG of the screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	private int logged = 0;
	private Toast toast;

	private void show(Device device, int n, String step) throws Exception {
		System.out.println("=== " + n + ": " + step);
		System.out.print(device.dump());
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("  toast: " + Device.toast());
		}
		for (; logged < ShadowLog.getLogs().size(); logged++) {
			ShadowLog.LogItem item = ShadowLog.getLogs().get(logged);
			if (!item.tag.matches("LifecycleMonitor|SystemFonts|OverlayConfig|WindowOnBackDispatcher")) {
				System.out.println("  log " + item.tag + ": " + item.msg);
			}
		}
		device.screenshot(new File("target/screens/" + n + ".png"));
	}

	@Test
	public void run() throws Exception {
		LKServer server = Device.startServer();
		try {
			Device device = new Device();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), OKGameLauncherActivity.class.getName());
			device.launch(launcher);
			show(device, 0, "start");
			int n = 0;
			for (String step : System.getProperty("steps", "").split(";")) {
				step = step.trim();
				if (step.isEmpty()) {
					continue;
				}
				if (step.startsWith("click:")) {
					device.click(step.substring(6));
				} else if (step.startsWith("type:")) {
					int eq = step.indexOf('=');
					device.type(step.substring(5, eq), step.substring(eq + 1));
				} else if (step.equals("back")) {
					device.back();
				} else {
					throw new IllegalArgumentException("unknown step " + step);
				}
				show(device, ++n, step);
			}
		} finally {
			server.stop();
		}
	}
}
