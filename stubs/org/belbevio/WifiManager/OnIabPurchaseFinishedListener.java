// Stand-in for the Play in-app billing client's purchase listener (IabHelper.OnIabPurchaseFinishedListener).
package org.belbevio.WifiManager;

public interface OnIabPurchaseFinishedListener {
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
