/* Stand-in for the Google Play billing helper's Inventory: the owned purchases it is built with. */
package com.taldatec.sdk.googleplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Inventory {
	private final List<Purchase> mPurchases;

	public Inventory(Purchase... purchases) {
		mPurchases = new ArrayList<Purchase>(Arrays.asList(purchases));
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
