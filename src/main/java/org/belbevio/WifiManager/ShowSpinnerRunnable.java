/*
 * Shows the config activity's spinner group and hides its enabling group, wrapped as a Runnable so
 * it can be scheduled.
 */
package org.belbevio.WifiManager;

import android.view.View;

class ShowSpinnerRunnable implements Runnable {
	final ApStateWidgetConfigActivity activity;
	
	ShowSpinnerRunnable(
			ApStateWidgetConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.mSpinnerViewGroup.setVisibility(View.VISIBLE);
		activity.mEnablingViewGroup.setVisibility(View.GONE);
	}
}
