package com.taltevel.helper.utils;

/**
 * OKGameLauncherActivity 读取的字符串资源名。
 */
public class Define {

	/** 游戏主 Activity 类名（通知重新拉起时直接进入） */
	public static final byte[] gameMainName = "GameMainActivity".getBytes();

	/** 闪屏后进入的 Activity 类名 */
	public static final byte[] gameClassName = "GameClassName".getBytes();

	/** 移动基地入口 Activity 类名（未定义时不使用） */
	public static final byte[] cmccEnterName = "CMCCEnterName".getBytes();
}
