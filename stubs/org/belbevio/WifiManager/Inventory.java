// Stand-in for the Play in-app billing client's inventory (Inventory).
package org.belbevio.WifiManager;

public class Inventory {
	private final Purchase mPremium;

	Inventory(Purchase premium) {
		mPremium = premium;
	}

	/**
	 * The purchase of the item, or null when it was not bought.
	 */
	public Purchase getPurchase(String sku) {
		// Only "prem" is held; the real Inventory maps every SKU.
		return "prem".equals(sku) ? mPremium : null;
	}
}
