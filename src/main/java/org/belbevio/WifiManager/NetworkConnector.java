/*
 * Base for version-specific classes that connect to, disconnect from and forget Wi-Fi networks.
 * factory tries the newest implementation for the running Android version, falls back when a
 * constructor throws, and then attaches a matching NetworkOptions. The constructor takes the
 * WifiManager and Context from the callbacks; NetworkOptions copies those fields, so the connector
 * must exist before its options.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

import org.belbevio.WifiManager.APList.Item;

public abstract class NetworkConnector {
	private static final String TAG = "Connector";

	protected static final int CONNECT_SCAN_TIMEOUT = 3000;
	
	protected Context mContext;
	protected WifiManager mWfm;
	protected ConnectorCallbacks mCallbacks;
	
	protected NetworkOptions mOptions;
	
	static public NetworkConnector factory(ConnectorCallbacks callbacks, boolean canPrioritize) {
		NetworkConnector connector = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				connector = new ConnectorJellyBean(callbacks);
			}
			catch (Exception x) {
				Log.e(TAG, "Can't get API16 methods", x);
			}
		}
		// Only API 11-15 tries the Honeycomb connector; a JellyBean failure on API 16+ goes
		// straight to the fallback below.
		if (connector == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			try {
				connector = new ConnectorHoneycomb(callbacks);
			}
			catch (Exception x) {
				Log.e(TAG, "Can't get API11-15 methods", x);
				// A Honeycomb failure forces the priority-based fallback whatever the caller
				// passed.
				canPrioritize = true;
			}
		}
		
		if (connector == null) {
			// When no version-specific connector was created, canPrioritize chooses between the
			// two fallbacks.
			connector = canPrioritize ? new ConnectorPriority(callbacks) : new ConnectorLegacy(callbacks);
		}
		
		// Options are set after construction, so mOptions is still null inside subclass
		// constructors.
		connector.mOptions = NetworkOptions.factory(connector);
		return connector;
	}
	
	public static boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	public NetworkOptions getNetworkOptions() {
		return mOptions;
	}

	protected NetworkConnector(ConnectorCallbacks callbacks) {
		mCallbacks = callbacks;
		mWfm = callbacks.connectorGetWifiManager();
		mContext = callbacks.connectorGetContext();
	}

	protected List getKnownNetworks() {
		// The callbacks' list is used when non-null, even if empty; only null makes it ask the
		// WifiManager.
		List list = mCallbacks.connectorGetKnownNetworks();
		if (list == null) {
			list = mWfm.getConfiguredNetworks();
		}
		return list;
	}

	public abstract void destroy();
	
	public abstract boolean connect(int networkId, String ssid);
	public abstract boolean disconnect(int networkId);
	public abstract boolean forget(Item accessPoint);
}
