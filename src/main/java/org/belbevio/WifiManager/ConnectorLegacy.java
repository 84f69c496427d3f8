/*
 * Carries out connect, disconnect and forget with public WifiManager calls and saves each
 * successful change with saveConfiguration. Connect also starts a scan for the ssid with
 * CONNECT_SCAN_TIMEOUT, and a failed call returns false with nothing saved.
 */
package org.belbevio.WifiManager;

class ConnectorLegacy extends NetworkConnector {

	ConnectorLegacy(ConnectorCallbacks callbacks) {
		super(callbacks);
	}

	public boolean connect(int networkId, String ssid) {
		boolean rc = mWfm.enableNetwork(networkId, true);
		if (rc) {
			mWfm.saveConfiguration();
			mCallbacks.connectorStartScan(ssid, CONNECT_SCAN_TIMEOUT);
		}
		
		return rc;
	}
	
	public boolean disconnect(int networkId) {
		boolean rc;
		if (mWfm.disableNetwork(networkId)) {
			mWfm.saveConfiguration();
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
			mWfm.saveConfiguration();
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
}
