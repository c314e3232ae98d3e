/*
 * Stand-in for the Google Play in-app billing helper (IabHelper): logs each call under the tag "Billing"; not
 * the real Play store. Setup succeeds; the inventory and the answer to a purchase flow come from IabHelper.store,
 * whose default answers with an empty inventory and "billing unavailable" (unpaid). Tests may replace store.
 * Listeners are called at once, in the calling thread.
 */
package com.taldatec.sdk.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
	private static final String TAG = "Billing";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/** What the store answers: the owned purchases, and the outcome of a purchase flow. */
	public interface Store {
		Inventory queryInventory();

		void purchase(String sku, String developerPayload, OnIabPurchaseFinishedListener listener);
	}

	/** Default store: nothing owned, and every purchase flow answers unpaid (billing unavailable). */
	public static final Store UNPAID = new Store() {
		public Inventory queryInventory() {
			return new Inventory();
		}

		public void purchase(String sku, String developerPayload, OnIabPurchaseFinishedListener listener) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
		}
	};

	public static Store store = UNPAID;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean mSetupDone = false;

	public IabHelper(Context ctx, String base64PublicKey) {
		Log.i(TAG, "IabHelper " + ctx + " key=" + base64PublicKey);
	}

	public void enableDebugLogging(boolean enable) {
		Log.i(TAG, "enableDebugLogging " + enable);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		Log.i(TAG, "startSetup");
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public boolean setupDone() {
		return mSetupDone;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = store.queryInventory();
		Log.i(TAG, "queryInventoryAsync -> " + inv.getAllPurchases().size() + " purchase(s)");
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		Log.i(TAG, "launchPurchaseFlow sku=" + sku + " requestCode=" + requestCode + " payload=" + extraData);
		store.purchase(sku, extraData, listener);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode + " " + data);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Log.i(TAG, "consumeAsync " + purchase);
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume."));
	}

	public void dispose() {
		Log.i(TAG, "dispose");
		mSetupDone = false;
	}
}
