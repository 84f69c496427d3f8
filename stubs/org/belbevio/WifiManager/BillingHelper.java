// Stand-in for the Play in-app billing client (the IAB v3 helper): it always answers "not bought".
package org.belbevio.WifiManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {
	private static boolean sTestPurchased;

	public BillingHelper(Context context, byte[] key) {
	}

	/**
	 * Test hook only, never called by the app: makes later inventory queries report a bought "prem"
	 * item.
	 */
	public static void setPurchasedForTest(boolean purchased) {
		sTestPurchased = purchased;
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Calls back at once; IabHelper waits until the billing service binds.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void dispose() {
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String payload) {
		listener.onPurchaseFinished(new IabResult(3, "Billing unavailable."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(InventoryListener listener) {
		listener.onInventoryFinished(new IabResult(0, "Inventory refresh successful."),
				new Inventory(sTestPurchased ? new Purchase(0) : null));
	}
}
