/*
 * Carries out network requests by messaging the Wi-Fi service over an asynchronous channel. The
 * constructor fetches the service's Messenger through the hidden getWifiServiceMessenger method
 * and connects a WifiChannel, running on the main looper, to it; any lookup or invoke failure is
 * logged and rethrown. Each request method then sends one message code with the network id or
 * configuration. It tags the request with the value registerAction returns for the shared
 * listener, and destroy disconnects the channel.
 */
package org.belbevio.WifiManager;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Messenger;
import android.util.Log;

import java.lang.reflect.Method;

class ConnectorJellyBean extends ConnectorWithSave {
	private static final String TAG = "ConnectorJellyBean"; 
	
    /**
     * All message codes are offsets from BASE; only the private ones are sent from this class.
     */
    private static final int BASE = 0x00025000;
    
    private static final int CONNECT_NETWORK = BASE + 0x001;
    static final int CONNECT_NETWORK_FAILED = BASE + 0x002;
    static final int CONNECT_NETWORK_SUCCEEDED = BASE + 0x003;
    private static final int FORGET_NETWORK = BASE + 0x004;
    static final int FORGET_NETWORK_FAILED = BASE + 0x005;
    static final int FORGET_NETWORK_SUCCEEDED = BASE + 0x006;
    private static final int SAVE_NETWORK = BASE + 0x007;
    static final int SAVE_NETWORK_FAILED = BASE + 0x008;
    static final int SAVE_NETWORK_SUCCEEDED = BASE + 0x009;
    private static final int DISABLE_NETWORK = BASE + 0x011;
    static final int DISABLE_NETWORK_FAILED = BASE + 0x012;
    static final int DISABLE_NETWORK_SUCCEEDED = BASE + 0x013;
	
	private Method mWfmGetWifiServiceMessenger;
	private Messenger mWfmMessenger;
	
	private WifiChannel mChannel;
	/**
	 * The same listener instance is registered for every request.
	 */
	private ChannelActionListener mMyActionListener = new ChannelActionListener();

	@SuppressWarnings("unused")
	public ConnectorJellyBean(ConnectorCallbacks callbacks) throws Exception {
		super(callbacks);
		
		try {
			mWfmGetWifiServiceMessenger = WifiManager.class.getDeclaredMethod(
					"getWifiServiceMessenger");
		} catch (Exception e) {
			Log.e(TAG, "Can't get Jelly Bean Wifi APIs", e);
			throw e;
		}
		
		try {
			mWfmMessenger = (Messenger) mWfmGetWifiServiceMessenger.invoke(mWfm);
		} catch (Exception e) {
			Log.e(TAG, "Can't get Jelly Bean Wifi service object", e);
			throw e;
		}
		
		mChannel = new WifiChannel(mContext.getMainLooper());
		mChannel.asyncChannel.connectSync(mContext, mChannel.handler, mWfmMessenger);
	}

	public boolean saveNetwork(WifiConfiguration config) {
		boolean rc = false;

		// The request methods return true once the message is sent; the outcome comes later over
		// the channel, so true does not mean the operation succeeded.
		if (mChannel != null && mChannel.asyncChannel != null) {
			// A save sends 0 in the first int argument and the configuration as the object, while
			// the other requests send the network id there.
			mChannel.asyncChannel.sendMessage(
					SAVE_NETWORK,
					0,
					mChannel.registerAction(mMyActionListener),
					config);
			rc = true;
		}
		
		return rc;
	}

	public boolean connect(int networkId, String ssid) {
		boolean rc = false;

		if (mChannel != null && mChannel.asyncChannel != null) {
			// The scan state is set before the connect request goes out.
			mCallbacks.connectorSetScanState(ssid);
			mChannel.asyncChannel.sendMessage(
					CONNECT_NETWORK,
					networkId,
					mChannel.registerAction(mMyActionListener));
			rc = true;
		}

		return rc;
	}

	public boolean disconnect(int networkId) {
		boolean rc = false;

		if (mChannel != null && mChannel.asyncChannel != null) {
			mChannel.asyncChannel.sendMessage(
					DISABLE_NETWORK,
					networkId,
					mChannel.registerAction(mMyActionListener));
			rc = true;
		}

		return rc;
	}

	public boolean forget(APList.Item item) {
		boolean rc = false;

		if (mChannel != null && mChannel.asyncChannel != null) {
			mChannel.asyncChannel.sendMessage(
					FORGET_NETWORK,
					item.networkId,
					mChannel.registerAction(mMyActionListener));
			rc = true;
		}

		return rc;
	}

	public void destroy() {
		if (mChannel != null && mChannel.asyncChannel != null) {
			mChannel.asyncChannel.disconnect();
		}
	}
}
