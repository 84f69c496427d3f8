// Stand-in for the Play in-app billing client's purchase record (Purchase).
package org.belbevio.WifiManager;

public class Purchase {
	private final int mPurchaseState;

	Purchase(int purchaseState) {
		mPurchaseState = purchaseState;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
}
