package org.belbevio.WifiManager;

import android.net.wifi.WifiConfiguration;

/*
 * A connector that can also save a network configuration
 */
abstract class ConnectorWithSave extends NetworkConnector {

	/**
	 * Subclasses must also implement saveNetwork.
	 */
	ConnectorWithSave(ConnectorCallbacks callbacks) {
		super(callbacks);
	}
	
	abstract public boolean saveNetwork(WifiConfiguration config);
	
}
