package org.belbevio.WifiManager;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * What a NetworkConnector needs from its owner: the WifiManager and context, a delayed scan after
 * connecting, and the owner's cached list of known networks.
 */
public interface ConnectorCallbacks {
	public WifiManager connectorGetWifiManager();
	public Context connectorGetContext();
	/**
	 * Asks the owner for a scan in delayMillis milliseconds; ssid names the network the scan
	 * concerns.
	 */
	public void connectorStartScan(String ssid, int delayMillis);
	public void connectorSetScanState(String ssid);
	/** May answer null; the connector then reads the configured networks itself. */
	public List connectorGetKnownNetworks();
	public void connectorUpdateNetworks();
}
