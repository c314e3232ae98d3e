/*
 * ImageView that scales its image to fill the whole view, keeping the aspect ratio and cropping
 * the overflow.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 闪屏图，由 Helper.loadSplasView 设置图片。
 */
public class SplashView extends ImageView {

	public SplashView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}
}
