/*
 * Entry activity that either forwards a relaunch to the game's main activity or shows a splash and
 * then starts the next activity. When the intent's flags are exactly NEW_TASK|SINGLE_TOP and
 * extras exist, the same intent is sent to the class named by a string resource, and this activity
 * finishes. Otherwise Helper.loadSplasView either declines the splash or returns an orientation;
 * in that case the splash is shown for two seconds. The next activity is chosen by whether a
 * string resource named by Define.cmccEnterName exists.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

public class OKGameLauncherActivity extends Activity {
	
	/**
	 * Returns the intent's data URI as a string, or null when the intent or its data is absent.
	 */
	private String getPullupInfo(Intent intent) {
		if (intent == null) {
			Logger.d("intent:" + intent);
			return null;
		}

		String pullupInfo = intent.getDataString();

		Logger.d("intent:" + intent + "pullupInfo:" + pullupInfo);

		return pullupInfo;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Logger.d("OKGameLauncherActivity intent=" + intent);
		Logger.d("intent.getFlags=" + intent.getFlags() + "   intent.getExtras="
				+ intent.getExtras());

		Bundle bundle = intent.getExtras();
		// Equality, not a bit test: any extra flag fails it. For example,
		// NEW_TASK|SINGLE_TOP|CLEAR_TOP falls through to the splash branch.
		if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags() && bundle != null) {

			// getResId yields 0 when no string resource has that name; checking first avoids
			// getString(0) throwing Resources.NotFoundException.
			if (getResId(Define.gameMainName) != 0) {
				String game_main_class = getString(getResId(Define.gameMainName));

				if (!TextUtils.isEmpty(game_main_class)) {

					intent.setClassName(this, game_main_class);
					// setFlags replaces the incoming flags, so only REORDER_TO_FRONT applies to
					// the forwarded intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);

					Logger.d("startActivity: " + game_main_class);

				} else {
					Logger.e("Please configured GameMainActivity tag in the config.xml !");
				}

			} else {
				Logger.e("Need GameMainActivity tag in the config.xml template !");
			}

			// Reached on every path of this branch, even when no activity was started.
			finish();

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
			SplashView splashView = new SplashView(this);
			int orientation = Helper.loadSplasView(this,splashView);

			// On -1000 no splash is shown and the next activity starts at once; any other value is
			// applied as the screen orientation.
			if (orientation == -1000) {
				
				if (getResId(Define.cmccEnterName) == 0) {
					switch2NextView();			
				} else {
					switchCMCCView();
				}

			} else {
				setRequestedOrientation(orientation);
				setContentView(splashView);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Closed during the splash (back key, or destroyed): nothing is started.
						if (isFinishing() || isDestroyed()) {
							return;
						}
						if (getResId(Define.cmccEnterName) == 0) {
							switch2NextView();
						} else {
							switchCMCCView();
						}
					}
				}, 2000L);
			}
		}
	}

	/**
	 * Reuses the incoming intent, with its extras, unless it is a launcher MAIN intent; then a
	 * blank one replaces it. Either way uc_data carries the original data URI, or null.
	 */
	private void switch2NextView() {
		String className = getString(getResources()
				.getIdentifier(new String(Define.gameClassName), "string",
						getPackageName()));
		Intent intent = getIntent();
		// MAIN is detected by searching the intent's toString text.
		if (intent.toString().contains("act=android.intent.action.MAIN")) {
			intent = new Intent();
		}
		intent.putExtra("uc_data", getPullupInfo(getIntent()));
		intent.setClassName(getPackageName(), className);
		startActivity(intent);
		finish();
	}

	/**
	 * Starts from a blank intent, so no launch data or extras reach the started activity.
	 */
	private void switchCMCCView() {
		String className = getString(getResources()
				.getIdentifier(new String(Define.cmccEnterName), "string",
						getPackageName()));
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), className);
		startActivity(intent);
		finish();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d("onNewIntent: " + intent);
	}

	/**
	 * Decodes the name bytes with the platform default charset before looking up the resource.
	 */
	private int getResId(byte[] name) {
		return this.getResources().getIdentifier(new String(name), "string",
				getPackageName());
	}

	/**
	 * Only the first character of the release string is parsed: "9" gives 9, "12" gives 1, and a
	 * non-digit such as "Q" throws NumberFormatException, leaving 0.
	 */
	public static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {

			CharSequence sdkBegin = Build.VERSION.RELEASE.subSequence(0, 1);
			sdkVersion = Integer.valueOf((String) sdkBegin);
		} catch (NumberFormatException e) {
		}
		return sdkVersion;
	}
}
