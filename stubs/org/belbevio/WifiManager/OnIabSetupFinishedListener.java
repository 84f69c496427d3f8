// Stand-in for the Play in-app billing client's setup listener (IabHelper.OnIabSetupFinishedListener).
package org.belbevio.WifiManager;

public interface OnIabSetupFinishedListener {
	void onSetupFinished(IabResult result);
}
