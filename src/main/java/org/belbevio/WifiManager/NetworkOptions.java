/*
 * Abstract per-network proxy and IP-address settings. factory picks an implementation by API
 * level, and the pre-Honeycomb class serves as fallback when that constructor throws. Each
 * instance shares its connector's Context and WifiManager.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import org.belbevio.WifiManager.APList.Item;

public abstract class NetworkOptions {
	private static final String TAG = "NetworkOptions";
	
	protected NetworkConnector mConnector;
	protected Context mContext;
	protected WifiManager mWfm;
	
	public static NetworkOptions factory(NetworkConnector connector) {
		NetworkOptions options = null;

		// API 21+ tries only the Lollipop class; if it fails, the Honeycomb class is skipped and
		// the pre-Honeycomb one is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				options = new NetworkOptionsLollipop(connector);
			}
			catch (Exception x) {
				Log.e(TAG, "Can't get API21+ methods, falling back on API4", x);
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				options = new NetworkOptionsHoneycomb(connector);
			}
			catch (Exception x) {
				Log.e(TAG, "Can't get API11+ methods, falling back on API4", x);
			}
		}
		
		if (options == null) {
			options = new NetworkOptionsPreHoneycomb(connector);
		}
		
		return options;
	}
	
	protected NetworkOptions(NetworkConnector connector) {
		mConnector = connector;
		// Copies the connector's fields at construction, so the connector must already have them,
		// which NetworkConnector's constructor sets.
		mContext = connector.mContext;
		mWfm = connector.mWfm;
	}

	public abstract boolean canSetProxy(Item accessPoint);
	public abstract ProxyConfig getProxyConfig(Item accessPoint);
	public abstract boolean setProxyConfig(Item accessPoint, ProxyConfig proxyConfig);
	public abstract void applyProxyConfig(Item accessPoint, ProxyConfig proxyConfig);

	public abstract boolean canSetIPAddress(Item accessPoint);
	public abstract IPAddress getIPAddress(Item accessPoint);
	public abstract IPAddress getDefaultIPAddress(Item accessPoint);
	public abstract boolean setIPAddress(Item accessPoint, IPAddress ipAddress);
	public abstract void applyIPAddress(Item accessPoint, IPAddress ipAddress);
	/**
	 * Overloads that take a WifiConfiguration do nothing here; implementations that don't override
	 * them ignore the call.
	 */
	public void setIPAddress(Item item, WifiConfiguration config, IPAddress ipAddress) { }

	public void setProxyConfig(Item item, WifiConfiguration config, ProxyConfig proxyConfig) { }
}
