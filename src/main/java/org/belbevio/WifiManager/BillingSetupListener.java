package org.belbevio.WifiManager;

import android.util.Log;

class BillingSetupListener implements OnIabSetupFinishedListener {
	final ZBillingActivityV3 activity;

	BillingSetupListener(ZBillingActivityV3 activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(IabResult result) {
		if (ZBillingActivityV3.LOG) Log.d("ZBillingActivityNew", "Setup finished.");

		// On failure, UI state 1 and dialog 1 are shown, and no inventory query runs.
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			activity.complain("Problem setting up in-app billing: " + result);
			activity.updateUIState(1);
			activity.showDialog(1);
			return;
		}

		// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
		if (activity.mHelper != null) {
			// Skipped if the helper is gone. State 2 marks the inventory query as pending.
			activity.updateUIState(2);
			if (ZBillingActivityV3.LOG) Log.d("ZBillingActivityNew", "Setup successful. Querying inventory.");
			activity.mHelper.queryInventoryAsync(activity.mGotInventoryListener);
		}
	}
}
