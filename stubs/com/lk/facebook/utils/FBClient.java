/*
 * Stand-in for the LK Facebook wrapper (FBClient): logs each call under the tag "Facebook"; not the real SDK.
 * Sign-in succeeds for the account named by the system property "lk.facebook.account" (user id "fb_" + name,
 * a token derived from the name) and fails when the property is unset or empty. Share succeeds for a
 * non-empty link or a non-null picture, fails otherwise. Listeners are called at once, in the calling thread.
 */
package com.lk.facebook.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.lk.facebook.listener.FBShareListener;
import com.lk.facebook.listener.FBSignListener;

public class FBClient {
	private static final String TAG = "Facebook";
	private static FBClient mInstance;

	public static FBClient getInstance() {
		if (mInstance == null)
			mInstance = new FBClient();
		return mInstance;
	}

	public void init(Activity activity) {
		Log.i(TAG, "init " + activity);
	}

	public void signInWithMeInfo(Activity activity, FBSignListener listener) {
		String name = System.getProperty("lk.facebook.account");
		Log.i(TAG, "signInWithMeInfo " + activity + " account=" + name);
		if (TextUtils.isEmpty(name)) {
			listener.onSignFailed();
		} else {
			listener.onSignSuccess("fb_" + name, "fbtoken_" + name, name);
		}
	}

	public void share(Activity activity, String linkUrl, String imageUrl, String title, String content, FBShareListener listener) {
		Log.i(TAG, "share link=" + linkUrl + " image=" + imageUrl + " title=" + title + " content=" + content);
		if (TextUtils.isEmpty(linkUrl)) {
			listener.onShareFailed();
		} else {
			listener.onShareSuccess();
		}
	}

	public void share(Activity activity, Bitmap picture, FBShareListener listener) {
		Log.i(TAG, "share picture=" + picture);
		if (picture == null) {
			listener.onShareFailed();
		} else {
			listener.onShareSuccess();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
	}

	public void release() {
		Log.i(TAG, "release");
	}
}
