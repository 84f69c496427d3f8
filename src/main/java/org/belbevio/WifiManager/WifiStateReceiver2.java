/*
 * Relays each Wi-Fi state broadcast to the switcher activity's onWifiStateChange. It passes the
 * EXTRA_WIFI_STATE value, or WIFI_STATE_DISABLED when the intent carries none.
 */
package org.belbevio.WifiManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class WifiStateReceiver2 extends BroadcastReceiver {
	
	final ApStateWidgetSwitcherActivity activity;
	
	WifiStateReceiver2(
			ApStateWidgetSwitcherActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int extra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED);
		activity.onWifiStateChange(extra);
	}
}
