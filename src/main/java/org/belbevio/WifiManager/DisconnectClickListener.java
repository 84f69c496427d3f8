/*
 * Forwards a click to the switcher activity's disconnectWifi, ignoring which view was clicked.
 */
package org.belbevio.WifiManager;

import android.view.View;

class DisconnectClickListener implements View.OnClickListener {
	final ApStateWidgetSwitcherActivity activity;
	
	DisconnectClickListener(
			ApStateWidgetSwitcherActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.disconnectWifi();		
	}
}
