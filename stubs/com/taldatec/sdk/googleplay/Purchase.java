/*
 * Stand-in for the Google Play billing helper's Purchase: the purchase JSON as Google Play gives it and its
 * signature; the developer payload is read from the JSON's "developerPayload" key.
 */
package com.taldatec.sdk.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		try {
			mDeveloperPayload = new JSONObject(jsonPurchaseInfo).optString("developerPayload");
		} catch (JSONException e) {
			throw new IllegalArgumentException("purchase JSON: " + jsonPurchaseInfo, e);
		}
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase:" + mOriginalJson;
	}
}
