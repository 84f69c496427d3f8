/*
 * Forwards a click to the switcher activity's disableWifi, ignoring which view was clicked.
 */
package org.belbevio.WifiManager;

import android.view.View;

class DisableWifiClickListener implements View.OnClickListener {
	final ApStateWidgetSwitcherActivity activity;
	
	DisableWifiClickListener(
			ApStateWidgetSwitcherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.disableWifi();		
	}
}
