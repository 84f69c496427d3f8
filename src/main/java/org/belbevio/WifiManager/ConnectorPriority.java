/*
 * Connects by raising the chosen network's priority above every other known network, saving it,
 * and enabling it with the others disabled; disconnect and forget undo this by re-enabling the
 * rest. Priorities are written through updateNetwork with fresh configurations that carry only the
 * network id and the new priority. Each successful change is saved and then reported through
 * connectorUpdateNetworks.
 */
package org.belbevio.WifiManager;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.util.Collections;
import java.util.List;

class ConnectorPriority extends NetworkConnector {
	private static final String TAG = "ConnectorPriority"; 
	
	private static final int MAX_PRIORITY = 100000;

	ConnectorPriority(ConnectorCallbacks callbacks) {
		super(callbacks);
	}

	public boolean connect(int networkId, String ssid) {
		boolean rc = false;
		List<WifiConfiguration> knownNetworks = getKnownNetworks();
		int topPriority = 0;
		int newPriority;
		
		for (WifiConfiguration config : knownNetworks) {
			if (config.networkId != networkId) {
				topPriority = Math.max(topPriority, config.priority);
			}
		}
		
		// Example: other networks at priorities 3 and 7 give 8, and with no other networks the
		// result is 1.
		newPriority = topPriority + 1;
		
		// Past MAX_PRIORITY, the others are squeezed to 1..n and the target takes n+1; for
		// example, three others become 1, 2 and 3 and the target gets 4.
		if (newPriority > MAX_PRIORITY) {
			newPriority = renumberOthers(knownNetworks, networkId);
		}
		
		WifiConfiguration newConfig = new WifiConfiguration();
		newConfig.networkId = networkId;
		newConfig.priority = newPriority;
		mWfm.updateNetwork(newConfig);
		
		Log.i(TAG, String.format(
				"New priority for network [%s, %d] is %d",
				ssid, networkId, newPriority));
		
		mWfm.saveConfiguration();
		
		mCallbacks.connectorUpdateNetworks();
		
		// Passing true disables all other networks. If enabling fails, false is returned even
		// though the new priority is already saved.
		if (mWfm.enableNetwork(networkId, true)) {
			mCallbacks.connectorStartScan(ssid, CONNECT_SCAN_TIMEOUT);
			WidgetUpdateSender.requestReenableNetworks();
			rc = true;
		}
		
		return rc;
	}

	public boolean disconnect(int networkId) {
		boolean rc;
		
		if (mWfm.disableNetwork(networkId)) {
			List<WifiConfiguration> knownNetworks = getKnownNetworks();
			
			// This runs after the disable and skips networkId, so only the other networks are
			// enabled again.
			enableAll(knownNetworks, networkId);
			mWfm.saveConfiguration();
			
			mCallbacks.connectorUpdateNetworks();
			rc = true;
		}
		else {
			rc = false;
		}
		
		return rc;
	}

	public boolean forget(APList.Item item) {
		boolean rc;
		
		if (mWfm.removeNetwork(item.networkId)) {
			List<WifiConfiguration> knownNetworks = getKnownNetworks();
			
			enableAll(knownNetworks, item.networkId);
			mWfm.saveConfiguration();
			
			mCallbacks.connectorUpdateNetworks();
			rc = true;
		}
		else {
			rc = false;
		}
		
		return rc;
	}

	@Override
	public void destroy() {
	}
	
	private int renumberOthers(List<WifiConfiguration> knownNetworks, int networkId) {
		int nextPriority = 0;
		
		// The others keep their relative order as PriorityComparator sorts them.
		Collections.sort(knownNetworks, new PriorityComparator(this));
		
		for (WifiConfiguration config : knownNetworks) {
			if (config.networkId != networkId) {
				WifiConfiguration newConfig = new WifiConfiguration();
				newConfig.networkId = config.networkId;
				newConfig.priority = ++nextPriority;
				mWfm.updateNetwork(newConfig);
			}
		}
		
		return ++nextPriority;
	}
	
	private void enableAll(List<WifiConfiguration> knownNetworks, int networkId) {
		for (WifiConfiguration config : knownNetworks) {
			if (config.networkId != networkId &&
				config.status != WifiConfiguration.Status.ENABLED) {
				mWfm.enableNetwork(config.networkId, false);
			}
		}
	}

}
