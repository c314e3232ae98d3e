package com.taltevel.helper;

import android.app.Application;

public class OKApplication extends Application {

	/** 是否已收到 IgawLiveOps 的弹窗资源（PlatformState.onCreate 中设置） */
	public static boolean isShowPop = false;
}
