/* Stand-in for the LK Google sign-in wrapper's login listener: not the real SDK. */
package com.lk.google.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleLoginListener {
	void loginSuccess(GoogleSignInAccount account);

	void LoginFailed(String err);
}
