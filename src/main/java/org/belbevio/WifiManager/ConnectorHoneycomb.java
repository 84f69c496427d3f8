/*
 * Connects and saves Wi-Fi networks through hidden WifiManager methods found by reflection, and
 * disables or forgets networks through the public API. The constructor looks up asyncConnect,
 * connectNetwork and saveNetwork, then starts asyncConnect with a handler bound to this object.
 * Any message with a non-null obj that reaches that handler sets mApiConnected. Until then,
 * connect defers itself by posting WHAT_CONNECT to the same handler, and destroy drops any such
 * pending retry.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Method;

class ConnectorHoneycomb extends ConnectorWithSave implements Handler.Callback {
	private static final String TAG = "ConnectorHoneycomb"; 
	
	private static final int WHAT_CONNECT = 0;
	
	/**
	 * These are looked up once in the constructor; a missing method makes construction throw, so
	 * they are never null in a built instance.
	 */
	private Method mWfmAsyncConnect;
	private Method mWfmConnectNetwork;
	private Method mWfmSaveNetwork;
	
	/**
	 * Only handleMessage sets this flag, and nothing clears it.
	 */
	private boolean mApiConnected;
	private Handler mApiHandler;

	ConnectorHoneycomb(ConnectorCallbacks callbacks) throws Exception {
		super(callbacks);
		
		try {
			mWfmAsyncConnect = WifiManager.class.getDeclaredMethod(
					"asyncConnect", //$NON-NLS-1$
					Context.class, Handler.class);
			mWfmConnectNetwork = WifiManager.class.getDeclaredMethod(
					"connectNetwork", //$NON-NLS-1$
					int.class);
			mWfmSaveNetwork = WifiManager.class.getDeclaredMethod(
					"saveNetwork", //$NON-NLS-1$
					WifiConfiguration.class);
		} catch (Exception e) {
			Log.e(TAG, "Can't get reflected API 11 methods", e); //$NON-NLS-1$
			throw new Exception(e);
		}
		
		// Bound to the constructing thread's looper; it receives both the asyncConnect traffic and
		// the delayed WHAT_CONNECT retries.
		mApiHandler = new Handler(this);
		
		try {
			mWfmAsyncConnect.invoke(mWfm, mContext, mApiHandler);
		} catch (Exception e) {
			Log.e(TAG, "Error in asyncConnect", e); //$NON-NLS-1$
			throw new Exception(e);
		}
	}

	@Override
	public boolean connect(int networkId, String ssid) {
		// This also returns true when the request is only deferred, so true does not mean
		// connectNetwork ran.
		boolean rc = true;
		
		if (mApiConnected) {
			try {
				mWfmConnectNetwork.invoke(mWfm, networkId);
				mCallbacks.connectorSetScanState(ssid);
			} catch (Exception e) {
				Log.e(TAG, "Error connecting", e); //$NON-NLS-1$
				rc = false;
			}
		}
		else {
			// The async connection is not established yet, so retry
			// the connect a little later
			Message message = mApiHandler.obtainMessage(WHAT_CONNECT, networkId, 0);
			// The network id travels in arg1 and obj stays null, so handleMessage sends this
			// message to the switch instead of treating it as the connected signal. Retries repeat
			// every 100 ms, with a null ssid, until mApiConnected is set.
			mApiHandler.sendMessageDelayed(message, 100);
		}
		
		return rc;
	}
	
	public boolean disconnect(int networkId) {
		return mWfm.disableNetwork(networkId);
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
		mApiHandler.removeMessages(WHAT_CONNECT);
	}

	@Override
	public boolean saveNetwork(WifiConfiguration config) {
		boolean rc = true;
		
		try {
			mWfmSaveNetwork.invoke(mWfm, config);
		} catch (Exception e) {
			Log.e(TAG, "Error saving the network", e); //$NON-NLS-1$
			rc = false;
		}
		
		return rc;
	}
	

	// ----------------------------------------------------------------
	// Async handler
	// ----------------------------------------------------------------

	@Override
	public boolean handleMessage(Message message) {
		boolean rc = true;
		
		if (message.obj != null) {
			// A message carrying an object marks the async connection
			// as established
			mApiConnected = true;
		}
		else {
			switch (message.what) {
			case WHAT_CONNECT:
				connect(message.arg1, null);
				break;
				
			default:
				rc = false;
				break;
			}
		}
		
		return rc;
	}
}
