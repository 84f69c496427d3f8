/*
 * Marks the tether widget config activity as premium when good() is reported; bad() changes
 * nothing.
 */
package org.belbevio.WifiManager;

class PremiumStatusCallback2 implements ApFilter {
	final WifiTetherWidgetConfigActivity activity;
	
	PremiumStatusCallback2(WifiTetherWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void good() {
		activity.mIsPremium = true;
	}

	@Override
	public void bad() {
	}
}
