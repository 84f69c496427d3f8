// Stand-in for the Play in-app billing client's inventory listener (IabHelper.QueryInventoryFinishedListener).
package org.belbevio.WifiManager;

public interface InventoryListener {
	void onInventoryFinished(IabResult result, Inventory inventory);
}
