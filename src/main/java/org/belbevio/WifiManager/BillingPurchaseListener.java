/*
 * Handles the end of a purchase flow for the billing activity. It stops if the activity's helper
 * is already null, then ends in one of three paths: a failed result, a purchase whose developer
 * payload fails verification, or a success, each setting a different updateUIState code.
 */
package org.belbevio.WifiManager;

import android.util.Log;

class BillingPurchaseListener implements OnIabPurchaseFinishedListener {
	final ZBillingActivityV3 activity;

	BillingPurchaseListener(ZBillingActivityV3 activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase) {
		if (ZBillingActivityV3.LOG)
			Log.d("ZBillingActivityNew", "Purchase finished: " + result + ", purchase: " + purchase);

		// If we were disposed of in the meantime, quit.
		if (activity.mHelper == null) return;

		if (result.isFailure()) {
			activity.complain("Error purchasing: " + result);
			final int resultCode = result.getResponse();

			// 7: item already owned
			if (resultCode == 7) {
				activity.updateUIState(2);
				// Response 7 leaves the final state to the inventory listener, which re-reads the
				// owned purchases after state 2 is shown.
				activity.mHelper.queryInventoryAsync(activity.mGotInventoryListener);
			} else {
				activity.updateUIState(12);
			}
			return;
		}
		// Reached only with a successful result; a payload that fails verification is reported
		// with the same state 12 as a general purchase error.
		if (!activity.verifyDeveloperPayload(purchase)) {
			activity.complain("Error purchasing. Authenticity verification failed.");
			activity.updateUIState(12);
			return;
		}

		if (ZBillingActivityV3.LOG) Log.d("ZBillingActivityNew", "Purchase successful.");

		// Bought the premium upgrade!
		if (ZBillingActivityV3.LOG)
			Log.d("ZBillingActivityNew", "Purchase is premium upgrade. Congratulating user.");
		activity.updateUIState(13);
	}
}
