/* Stand-in for the LK Facebook wrapper's sign-in listener: not the real SDK. */
package com.lk.facebook.listener;

public interface FBSignListener {
	void onSignSuccess(String userId, String token);

	void onSignSuccess(String userId, String token, String name);

	void onSignFailed();
}
