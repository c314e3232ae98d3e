/*
 * Stand-in for the LK Google sign-in / games wrapper (GoogleGame): logs each call under the tag "GoogleSignIn";
 * not the real SDK. Init hands back a client (and no signed-in account). Login succeeds for the account named by
 * the system property "lk.google.account" (id "gg_" + name, an id token derived from the name) and fails when the
 * property is unset or empty. Logout succeeds; achievements are only logged. Listeners are called at once.
 */
package com.lk.google.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public class GoogleGame {
	private static final String TAG = "GoogleSignIn";
	private static GoogleGame mInstance;

	public static GoogleGame getInstance() {
		if (mInstance == null)
			mInstance = new GoogleGame();
		return mInstance;
	}

	public void gooleAuthInit(Activity activity, GoogleInitListener listener) {
		Log.i(TAG, "gooleAuthInit " + activity);
		listener.initFinish(null, new GoogleSignInClient());
	}

	public void gooleAuthLogin(Activity activity, GoogleSignInClient client, GoogleLoginListener listener) {
		String name = System.getProperty("lk.google.account");
		Log.i(TAG, "gooleAuthLogin " + activity + " client=" + client + " account=" + name);
		if (TextUtils.isEmpty(name)) {
			listener.LoginFailed("no google account");
		} else {
			listener.loginSuccess(new GoogleSignInAccount("gg_" + name, "ggtoken_" + name));
		}
	}

	public void gooleAuthLogout(Activity activity, GoogleSignInClient client, GoogleLogoutListener listener) {
		Log.i(TAG, "gooleAuthLogout " + activity + " client=" + client);
		listener.logoutSuccess();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
	}

	public void googleAchievement(Activity activity, String achievementId) {
		Log.i(TAG, "googleAchievement " + achievementId);
	}

	public void googleAchievementsShow(Activity activity) {
		Log.i(TAG, "googleAchievementsShow");
	}
}
