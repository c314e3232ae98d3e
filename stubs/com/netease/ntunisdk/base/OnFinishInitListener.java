/* Stand-in for NetEase UniSDK's OnFinishInitListener: the game's init callback (0 = success). */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
	void finishInit(int code);
}
