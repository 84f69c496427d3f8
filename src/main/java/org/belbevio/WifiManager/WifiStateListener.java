package org.belbevio.WifiManager;

import android.content.Context;

/**
 * Told by APStateWatcher whenever the Wi-Fi state changes.
 */
public interface WifiStateListener {
	/**
	 * context is the one the change arrived with; state is the new Wi-Fi state.
	 */
	public void onUpdateWifiState(Context context, APState state);
}
