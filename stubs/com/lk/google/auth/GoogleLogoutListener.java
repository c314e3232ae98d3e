/* Stand-in for the LK Google sign-in wrapper's logout listener: not the real SDK. */
package com.lk.google.auth;

public interface GoogleLogoutListener {
	void logoutSuccess();
}
