/*
 * Reads manifest meta-data as text, and loads the named splash drawable into a SplashView while
 * choosing the screen orientation from the image's shape.
 */
package com.taltevel.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class Helper {

	/** 闪屏图的 drawable 资源名 */
	private static final String SPLASH_NAME = "lk_splash";

	/**
	 * application 下 &lt;meta-data&gt; 的值，数字也转为字符串；没有该 key 时返回 null。
	 */
	public static String getMeteDataByKey(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || !metaData.containsKey(key)) {
				return null;
			}
			// String.valueOf turns an integer value 10 into "10" and a boolean into "true". A key
			// present with a null value gives "null", not null.
			return String.valueOf(metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把闪屏图(drawable lk_splash)放进 splashView，返回要设置的屏幕方向：
	 * 图宽大于高为横屏，否则竖屏；没有闪屏图时返回 -1000。
	 */
	public static int loadSplasView(Activity activity, SplashView splashView) {
		int resId = activity.getResources().getIdentifier(SPLASH_NAME, "drawable", activity.getPackageName());
		if (resId == 0) {
			Logger.d("no splash");
			// -1000 lies outside the ActivityInfo orientation constants, so the caller can tell
			// "no splash" apart from a real orientation.
			return -1000;
		}
		Drawable drawable = activity.getDrawable(resId);
		splashView.setImageDrawable(drawable);
		// Intrinsic sizes decide the orientation: a 1920x1080 image gives landscape, and a square
		// image gives portrait.
		if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
