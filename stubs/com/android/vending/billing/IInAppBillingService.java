/* Stand-in for Google Play's AIDL billing service interface: nothing is called on it; Stub.asInterface logs. */
package com.android.vending.billing;

import android.os.IBinder;
import android.util.Log;

public interface IInAppBillingService {
	abstract class Stub {
		public static IInAppBillingService asInterface(IBinder service) {
			Log.i("Billing", "IInAppBillingService.Stub.asInterface " + service);
			return service == null ? null : new IInAppBillingService() {
			};
		}
	}
}
