/* Stand-in for the LK Facebook wrapper's share listener: not the real SDK. */
package com.lk.facebook.listener;

public interface FBShareListener {
	void onShareSuccess();

	void onShareFailed();
}
