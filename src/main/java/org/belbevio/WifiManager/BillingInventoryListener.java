package org.belbevio.WifiManager;

import android.util.Log;

class BillingInventoryListener implements InventoryListener {
	final ZBillingActivityV3 activity;

	BillingInventoryListener(ZBillingActivityV3 activity) {
		this.activity = activity;
	}

	@Override
	public void onInventoryFinished(IabResult result, Inventory inventory) {
		if (ZBillingActivityV3.LOG) Log.d("ZBillingActivityNew", "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (activity.mHelper == null) return;

		// Is it a failure?
		if (result.isFailure()) {
			activity.complain("Failed to query inventory: " + result);
			activity.updateUIState(10);
			return;
		}

		if (ZBillingActivityV3.LOG) Log.d("ZBillingActivityNew", "Query inventory was successful.");

		/*
		 * Check for items we own. Notice that for each purchase, we check
		 * the developer payload to see if it's correct! See
		 * verifyDeveloperPayload().
		 */

		// Do we have the premium upgrade?
		Purchase premiumPurchase = inventory.getPurchase("prem");
		// 100 means no verified purchase. It matches neither premium state, so UI state 10
		// follows.
		int purchaseState = 100;
		// A purchase whose payload fails verification counts as not owned.
		if (premiumPurchase != null && activity.verifyDeveloperPayload(premiumPurchase)) {
			purchaseState = premiumPurchase.getPurchaseState();
			if (ZBillingActivityV3.LOG)
				Log.d("ZBillingActivityNew", "Purchase state: " + purchaseState);
		}

		{
			// Purchase states 0 and 2 both count as premium: state 0 shows UI state 20 and state 2
			// shows UI state 21.
			final boolean isPremium = purchaseState == 0 ||
					purchaseState == 2;

			if (isPremium) {
				switch (purchaseState) {

					// Only 0 or 2 can reach this switch, so default never runs; it shares the
					// state 20 branch.
					default:
					case 0:
						activity.updateUIState(20);
						break;

					case 2:
						activity.updateUIState(21);
						break;
				}
			} else {
				activity.updateUIState(10);
			}

			if (ZBillingActivityV3.LOG)
				Log.d("ZBillingActivityNew", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));

			if (ZBillingActivityV3.LOG)
				Log.d("ZBillingActivityNew", "Initial inventory query finished; enabling main UI.");
		}
	}
}
