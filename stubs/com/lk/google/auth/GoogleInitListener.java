/* Stand-in for the LK Google sign-in wrapper's init listener: not the real SDK. */
package com.lk.google.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public interface GoogleInitListener {
	void initFinish(GoogleSignInAccount account, GoogleSignInClient signInClient);
}
