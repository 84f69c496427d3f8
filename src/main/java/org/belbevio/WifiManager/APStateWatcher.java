/*
 * Keeps one APState object current by listening to Wi-Fi system broadcasts. register subscribes to
 * the Wi-Fi, supplicant, network, RSSI and link-configuration actions and seeds the state from
 * WifiManager. Each intent then updates that shared APState in place and hands the same object to
 * the single WifiStateListener, except for the link-configuration action, which changes nothing.
 * getState returns that same mutable instance, so callers see later updates. While
 * BillingManager.getInstance() returns non-null, every incoming intent is ignored.
 */
package org.belbevio.WifiManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class APStateWatcher extends BroadcastReceiver
{
	private static final String TAG = "APStateWatcher";
	
	/**
	 * Registered in the filter so these broadcasts arrive, but doProcessIntent takes no action for
	 * it.
	 */
	public static final String LINK_CONFIGURATION_CHANGED_ACTION = "android.net.wifi.LINK_CONFIGURATION_CHANGED";
	
	/**
	 * The constructor's context is used for state refreshes, while register and unregister use
	 * whatever context the caller passes.
	 */
	private Context mContext;
	private WifiManager mWifiManager;
	/**
	 * A single listener slot, not a list.
	 */
	private WifiStateListener mListener;
	private APState mState;
	
	public APStateWatcher(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Stays WIFI_DISABLED until register seeds it from WifiManager.
		mState = new APState();
	}
	
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(LINK_CONFIGURATION_CHANGED_ACTION);
		
		context.registerReceiver(this, filter);
		
		// Seeding comes after registering, so any broadcast delivered after this point updates the
		// snapshot taken here.
		mState.initCurrentState(mContext, mWifiManager);
	}
	
	public void unregister(Context context) {
		// Must be given the same context that register used, since Android throws
		// IllegalArgumentException for a receiver not registered there.
		context.unregisterReceiver(this);
	}
	
	public void addListener(WifiStateListener listener) {
		// Replaces any listener already set.
		mListener = listener;
	}
	
	public void removeListener(WifiStateListener listener) {
		// Clears the slot whatever listener is passed in.
		mListener = null;
	}
	
	public void initSimulation(Context context) {
		mState.initSimulation(mWifiManager);
	}
	
	public void initFromMock(BillingManager billingManager, Context context) {
		mState.initFromMock(billingManager);
	}
	
	public APState getState() {
		return mState;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		doProcessIntent(context, intent);
	}
	
	private void doProcessIntent(Context context, Intent intent) {
		// With a BillingManager instance present the mock state is left as it is.
		BillingManager billingManager = BillingManager.getInstance();
		if (billingManager != null) {
			return;
		}
		String action = intent.getAction();
		
		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// A missing extra is treated as WIFI_STATE_DISABLED.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			DebugLog.log(TAG, "()() WifiManager.WIFI_STATE_CHANGED_ACTION, state = %d, mState.state = %d", state, mState.state);
			
			//
			// Simple state change
			//
			
			switch (state) {
			case WifiManager.WIFI_STATE_DISABLING:
				mState.state = APState.WIFI_DISABLING;
				mState.ssid = null;
				break;

			case WifiManager.WIFI_STATE_DISABLED:
				mState.state = APState.WIFI_DISABLED;
				break;
				
			case WifiManager.WIFI_STATE_ENABLING:
				mState.state = APState.WIFI_ENABLING;
				break;
				
			case WifiManager.WIFI_STATE_ENABLED:
				// ENABLED only advances the state from WIFI_ENABLING, so a connection state
				// already set by other broadcasts, e.g. AP_CONNECTED, is kept.
				if (mState.state == APState.WIFI_ENABLING) {
					mState.state = APState.AP_NOT_CONNECTED;
				}
				break;
			}
			
			notifyListener(context);
			
		} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			NetworkInfo.State state = netInfo.getState();
			NetworkInfo.DetailedState detailedState = netInfo.getDetailedState();
			
			DebugLog.log(
					TAG,
					"()() WifiManager.NETWORK_STATE_CHANGED_ACTION, state = %s, detailedState = %s, mState = [%s]",
					state,
					detailedState,
					mState);
			
			//
			// The network changed
			//
			
			WifiInfo wi = mWifiManager.getConnectionInfo();
			// The detailed state comes from the broadcast, while SSID, address and RSSI come from
			// a fresh WifiInfo; this overload dereferences wi without a null check.
			mState.initFromDetailedState(mContext, wi, detailedState);
			notifyListener(mContext);
			
		} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			// A missing error extra reads as 0, which sends the intent to the regular state-change
			// branch.
			int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
			
			if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
				
				//
				// Connection failure. E.g. bad password.
				//
				
				WifiInfo wi = mWifiManager.getConnectionInfo();
				// When no WifiInfo or SSID is available the previous ssid is kept and only the
				// state is forced to AP_AUTH_ERROR.
				if (wi != null) {
					String ssid = wi.getSSID();
					if (ssid != null) {
						mState.ssid = WifiUtils.stripQuotes(ssid);
					}
				}
				mState.state = APState.AP_AUTH_ERROR;
				notifyListener(context);
				
			} else {
				
				//
				// Regular state change, e.g. CONNECTING, CONNECTED, etc.
				//
	
				SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);
				DebugLog.log(
						TAG,
						"()() SUPPLICANT_STATE_CHANGED_ACTION, detailedState = %s, supplState = %s, mState.state = %d",
						detailedState,
						supplicantState,
						mState.state);
				
				WifiInfo wi = mWifiManager.getConnectionInfo();
				mState.initFromDetailedState(mContext, wi, detailedState);
				notifyListener(mContext);
			}
			
		} else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
			// Only level changes; a missing extra stores -1.
			mState.level = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -1);
			notifyListener(context);
			
		} else if (action.equals(LINK_CONFIGURATION_CHANGED_ACTION)) {
			// No action taken for link configuration changes
		}
	}
	
	private void notifyListener(Context context) {
		// Listeners receive the watcher's own APState, not a copy.
		if (mListener != null) {
			mListener.onUpdateWifiState(context, mState);
		}
	}
}
