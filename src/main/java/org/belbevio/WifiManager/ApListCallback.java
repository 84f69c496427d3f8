/*
 * ApFilter callback that sets the config activity's mIsPremium flag on good() and does nothing on
 * bad().
 */
package org.belbevio.WifiManager;

class ApListCallback implements ApFilter {
	final WifiWidgetConfigActivity activity;

	ApListCallback(WifiWidgetConfigActivity activity) {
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
