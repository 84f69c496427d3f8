package org.belbevio.WifiManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

/**
 * Fills the config screen's network list once WiFi reports enabled; when the screen itself turned
 * WiFi on, it also swaps the enabling view for the spinner.
 */
class WifiStateReceiver extends BroadcastReceiver {
	
	final ApStateWidgetConfigActivity activity;
	
	WifiStateReceiver(
			ApStateWidgetConfigActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without the extra counts as disabled and is ignored.
		int extra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED);
		if (extra == WifiManager.WIFI_STATE_ENABLED) {
			// The flag is cleared first, so only the first enabled broadcast swaps the views,
			// while every one reloads the list.
			if (activity.mIsWaitingForEnabled) {
				activity.mIsWaitingForEnabled = false;
				activity.mSpinnerViewGroup.setVisibility(View.VISIBLE);
				activity.mEnablingViewGroup.setVisibility(View.GONE);
			}
			activity.loadKnownNetworks();
		}
	}
}
