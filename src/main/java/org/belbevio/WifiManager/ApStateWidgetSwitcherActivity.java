/*
 * Switches WiFi to the network saved for a widget, showing each step as a row with either a
 * progress spinner or an icon. onCreate reads the SSID and widget id from the intent. It then
 * either posts MSG_WHAT_JUST_CONNECT when WiFi is already on, or turns tethering off, enables WiFi
 * and waits; onWifiStateChange reacts to ENABLED by posting MSG_WHAT_ENABLED_CONNECT after 500 ms.
 * Both messages reach switchToNetwork through handleMessage, which finds the configured network by
 * SSID, hands it to NetworkConnector and arms a 15 s watchdog. A CONNECTED update from
 * APStateWatcher schedules finish after 500 ms, while the watchdog reports a timeout and finishes
 * after 5 s. All delayed work runs through mHandler, and onDestroy removes its messages and
 * releases the receiver, watcher and connector.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.best.BestNetworkSwitcher;

/**
 * One object serves as Handler callback, connector callbacks and AP-state listener, so all three
 * share the same fields and handler.
 */
public class ApStateWidgetSwitcherActivity extends Activity implements
			Handler.Callback,
			ConnectorCallbacks,
			WifiStateListener {
		private static final String TAG = "ApStateWidgetSwitcherActivity";
		
		/**
		 * Delays in milliseconds: 500 to settle after WiFi turns on, 500 and 5000 for finishing
		 * after success or after an error or already-connected result, and 15000 before a connect
		 * attempt counts as timed out.
		 */
		private static final int TIMEOUT_ENABLED_CONNECT = 500;
		private static final int TIMEOUT_FINISH_SHORT = 500;
		private static final int TIMEOUT_FINISH_LONG = 5000;
		private static final int TIMEOUT_WATCHDOG = 15000;
		
		
		/**
		 * Intent extra keys; onCreate finishes at once if the SSID is missing or the widget id is
		 * absent, which reads as -1.
		 */
		public static final String SSID_EXTRA = "ssid";
		public static final String WIDGET_ID_EXTRA = "widget_id";
		
		private NetworkConnector mConnector;
		
		private LinearLayout mTable;
		
		private WifiManager mWifiManager;
		private Handler mHandler;
		
		private String mSSID;
		private int mWidgetId;
		
		private WidgetConfigStore mWidgetPrefs;

		private BroadcastReceiver mReceiver;
		private boolean mIsWaitingForEnabled;

		/**
		 * Message codes for mHandler, dispatched in handleMessage; onDestroy removes every one of
		 * them so none fires after the activity is gone.
		 */
		private static final int MSG_WHAT_FINISH = 0;
		private static final int MSG_WHAT_ENABLED_CONNECT = 1;
		private static final int MSG_WHAT_JUST_CONNECT = 2;
		private static final int MSG_WHAT_WATCHDOG = 3;
		private static final int MSG_WHAT_CONNECT_SCAN = 4;
		
		private View mButtonWrapper;
		private Button mButtonDisconnectWifi;
		private Button mButtonDisableWifi;
		
		private APStateWatcher mWatcher;
		
		/**
		 * Becomes true once switchToNetwork reaches the connect step; after that, further
		 * switchToNetwork calls return early and onUpdateWifiState starts reacting.
		 */
		private boolean mAlreadySwitching;
		/**
		 * Set only in the already-connected branch of switchToNetwork, the only place in this
		 * class that shows the button wrapper; disconnectWifi passes it to the connector.
		 */
		private int mCurrentConnectedNetworkId;
		/**
		 * Raw list of configured networks fetched in switchToNetwork; connectorGetKnownNetworks
		 * returns it, so it is null until then.
		 */
		private List mWfcList;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
    		
    		DebugLog.log(TAG,"onCreate");
    		
    		// If the billing check fails, onCreate stops before the handler, watcher or connector
    		// exist, which is what onDestroy's null checks allow for.
    		if (!APList.checkBilling(this,new SwitcherBillingCallback(this,this))) {
    			return;
    		}

    		// Below Honeycomb the title bar is removed, which must happen before setContentView;
    		// from Honeycomb on, the window title shows the SSID instead.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    			requestWindowFeature(Window.FEATURE_NO_TITLE);
    		}
    		setContentView(R.layout.apstate_switcher);
    		
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    			Resources res = getResources();
    			Configuration cfg = res.getConfiguration();
    			// Screen size values rise with the size, so >= LARGE covers both large and
    			// extra-large screens, which get a fixed window width.
    			if ((cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
    				Window window = getWindow();
    				WindowManager.LayoutParams attr = window.getAttributes();
    				attr.width = res.getDimensionPixelSize(R.dimen.apswitcher_window_width);
    				window.setAttributes(attr);
    			}
    		}
    		
    		Intent intent = getIntent();
    		if (intent == null) {
    			DebugLog.log(TAG,"Intent is null");
    			finish();
    			return;
    		}
    		DebugLog.log(TAG,"Intent is %s",intent);

    		mSSID = intent.getStringExtra(SSID_EXTRA);
    		mWidgetId = intent.getIntExtra(WIDGET_ID_EXTRA,-1);
    		DebugLog.log(TAG,"SSID = %s, WidgetId = %d",mSSID,mWidgetId);
    		
    		if (mSSID == null || mWidgetId == -1) {
    			finish();
    			return;
    		}
    		
    		mWidgetPrefs = new WidgetConfigStore();
			mWidgetPrefs.load(this, mWidgetId);

    		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    		if (mWifiManager == null) {
    			DebugLog.log(TAG,"WiFiManager is NULL");
    			Toast.makeText(this,R.string.apstate_widget_config_no_wifi_manager,Toast.LENGTH_SHORT).show();
    			finish();
    			return;
    		}
    		
			// Picks the connector variant from the managerNewSwitching preference, which counts as
			// true when unset.
			mConnector = NetworkConnector.factory(this,getSharedPreferences("org.belbevio.WifiControl.Prefs", MODE_PRIVATE).getBoolean("managerNewSwitching", true));
			
			/*
			 * Find interface components
			 */
			mTable = (LinearLayout) findViewById(R.id.apstate_switcher_table);
			
            TextView title = (TextView) findViewById(R.id.apstate_target_network);
            View divider = findViewById(R.id.apstate_target_network_line);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            	title.setText(getString(R.string.apstate_switch_ssid,mSSID));
            }
            else {
            	// On API 11 and later, we use the window title
            	setTitle(mSSID);
            	title.setVisibility(View.GONE);
            	divider.setVisibility(View.GONE);
            }
            
            mButtonWrapper = findViewById(R.id.apstate_button_wrapper);
            
            mButtonDisconnectWifi = (Button) findViewById(R.id.apstate_disconnect_wifi);
            mButtonDisconnectWifi.setOnClickListener(new DisconnectClickListener(this));
            
            mButtonDisableWifi = (Button) findViewById(R.id.apstate_disable_wifi);
            mButtonDisableWifi.setOnClickListener(new DisableWifiClickListener(this));
            		
    		/*
    		 * Start our APState watcher
    		 */
    		mHandler = new Handler(this);
    		
            // Registered before WiFi is touched, so state updates during enabling and connecting
            // reach onUpdateWifiState.
            mWatcher = new APStateWatcher(this);
            mWatcher.register(this);
			mWatcher.addListener(this);
	    		
    		/*
    		 * If enabled, we can proceed. Otherwise, start the enabling
    		 * and show the little rotating icon.
    		 */
    		int wifiState = mWifiManager.getWifiState();
    		DebugLog.log(TAG,"WiFi state is %d",wifiState);
    		
    		// Even with WiFi already on, switching goes through the handler, so it runs on the
    		// main loop after onCreate returns rather than inside it.
    		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
    			mHandler.sendEmptyMessage(MSG_WHAT_JUST_CONNECT);
    		}
    		else if (!enableWiFi()) {
    			// A refused enable request shows an error row and closes after 5 s; no receiver is
    			// registered in this case.
    			addItemWithImage(R.string.apstate_switch_error_enabling_wifi,R.drawable.apstate_icon_error);
    			postFinish(TIMEOUT_FINISH_LONG);
    		}
    		else {
        		/*
        		 * Register for WiFi state broadcasts, so we'll know when WiFi
        		 * is enabled
        		 */
        		mReceiver = new WifiStateReceiver2(this);
        		// Set before the receiver is registered so the first ENABLED state is acted on;
        		// onWifiStateChange clears it, so later broadcasts are ignored.
        		mIsWaitingForEnabled = true;
        		
    			registerReceiver(mReceiver,new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    			addItemWithProgress(R.string.apstate_switch_enablng_wifi);
    		}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			/*
			 * Remove pending messages (none when onCreate finished early)
			 */
			if (mHandler != null) {
				mHandler.removeMessages(MSG_WHAT_ENABLED_CONNECT);
				mHandler.removeMessages(MSG_WHAT_JUST_CONNECT);
				mHandler.removeMessages(MSG_WHAT_FINISH);
				mHandler.removeMessages(MSG_WHAT_WATCHDOG);
				mHandler.removeMessages(MSG_WHAT_CONNECT_SCAN);
			}
			
			/*
			 * Unregister the broadcast receiver
			 */
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			
			if (mWatcher != null) {
				mWatcher.unregister(this);
				mWatcher = null;
			}
			
			if (mConnector != null) {
				mConnector.destroy();
				mConnector = null;
			}
		}
		
		@Override
		public void onUpdateWifiState(Context context, APState state) {
			switch (state.state) {
			
				// While switching, getting an address cancels the repeated scan and connected
				// schedules a short finish.
				case APState.AP_GETTING_IP_ADDRESS:
					if (mAlreadySwitching) {
						mHandler.removeMessages(MSG_WHAT_CONNECT_SCAN);
					}
					break;
					
				case APState.AP_CONNECTED:
					if (mAlreadySwitching) {
						postFinish(TIMEOUT_FINISH_SHORT);
					}
					break;
			}
			
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WHAT_ENABLED_CONNECT: {
					replaceItemWithImage(R.string.apstate_switch_wifi_enabled,R.drawable.apstate_icon_connected);
					switchToNetwork();
					break;
				}
				
				case MSG_WHAT_JUST_CONNECT: {
					switchToNetwork();
					break;
				}
				
				case MSG_WHAT_FINISH: {
					finish();
					break;
				}
				
				case MSG_WHAT_WATCHDOG: {
					watchdog();
					break;
				}

				case MSG_WHAT_CONNECT_SCAN: {
					mWifiManager.startScan();
					break;
				}
				
				// Returning false for unknown codes lets Handler fall back to its own
				// handleMessage.
				default: {
					return false;
				}
			}
			return true;
		}
		
		@Override
		public WifiManager connectorGetWifiManager() {
			return mWifiManager;
		}

		@Override
		public Context connectorGetContext() {
			return this;
		}

		@Override
		public void connectorStartScan(String essid, int delayMillis) {
			// One scan starts now; below API 16 the delayed message triggers exactly one more scan
			// in handleMessage, which does not post another.
			mWifiManager.startScan();
			/*
			 * Below API 16, schedule a repeated scan
			 */
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Only below API 16 is the scan repeated, at delayMillis. Getting an address or
				// postFinish removes the message again.
				mHandler.sendEmptyMessageDelayed(MSG_WHAT_CONNECT_SCAN, delayMillis);
			}
		}
		
		@Override
		public void connectorSetScanState(String essid) {
			/*
			 * Not needed for this activity
			 */
		}

		@Override
		public List connectorGetKnownNetworks() {
			return mWfcList;
		}

		@Override
		public void connectorUpdateNetworks() {
			/*
			 * Not needed for this activity
			 */
		}
		
		/**
		 * Only an ENABLED state while mIsWaitingForEnabled is set does anything, and because the
		 * flag is cleared it happens at most once.
		 */
		final void onWifiStateChange(int state) {
			/*
			 * If we were waiting for the WiFi to be enabled, and it is
			 */
			if (mIsWaitingForEnabled) {
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					mIsWaitingForEnabled = false;
					// The 500 ms pause lets the freshly enabled WiFi settle; the message then
					// turns the enabling row into an enabled icon before switching.
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_ENABLED_CONNECT, TIMEOUT_ENABLED_CONNECT);
				}
			}
		}
		
		private void switchToNetwork() {
			DebugLog.log(TAG,"switchToNetwork %s",mSSID);
			
			/*
			 * Remove the receiver
			 */
			if (mReceiver != null) {
				// Whichever path led here, the enable receiver is no longer needed once switching
				// begins.
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}

			if (mAlreadySwitching) {
		        DebugLog.log(TAG,"AlreadySwitching, return");
				return;
			}

			// With soft switching, the stored address for this SSID decides: any address other
			// than DYNAMIC is applied as static, while none or DYNAMIC reverts to dynamic.
			if (IPAddress.isSoftSwitching()) {
    			AdvancedOptionsStore options = AdvancedOptionsStore.getInstance(this);
    			IPAddress addr = options.getAddress(mSSID);
    			if (addr != null && addr != IPAddress.DYNAMIC) {
    				addItemWithImage(R.string.apstate_switch_static_ip_enable,R.drawable.apstate_icon_connected);
    				addr.enableStatic(this);
    			}
    			else {
    				addItemWithImage(R.string.apstate_switch_dynamic_ip_enable,R.drawable.apstate_icon_connected);
    				IPAddress.disableStatic(this);
    			}
			}
			
			/*
			 * Check if the network is already connected
			 */
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				// The current SSID and the configured SSIDs below both go through stripQuotes, so
				// they compare with mSSID in the same unquoted form.
				String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
				if (mSSID.equals(ssid)) {
			        DebugLog.log(TAG,"Network already connected");
					addItemWithImage(R.string.apstate_switch_already_connected,R.drawable.apstate_icon_connected);
					mButtonWrapper.setVisibility(View.VISIBLE);
					mCurrentConnectedNetworkId = wifiInfo.getNetworkId();
					// Already on the target network: the buttons let the user disconnect or turn
					// WiFi off, otherwise the screen closes after 5 s.
					postFinish(TIMEOUT_FINISH_LONG);
					
					return;
				}
			}

			/*
			 * Find the networkId for the mSSID
			 */
			WifiConfiguration found = null;
			mWfcList = mWifiManager.getConfiguredNetworks();
			if (mWfcList != null) {
				// The first configured network whose unquoted SSID equals mSSID wins; later
				// duplicates are ignored.
				for (WifiConfiguration config : (List<WifiConfiguration>) mWfcList) {
					String ssid = WifiUtils.stripQuotes(config.SSID);
					if (ssid != null && ssid.equals(mSSID)) {
						found = config;
						break;
					}
				}
			}
			
			/*
			 * Nope, how did that happen?
			 */
			if (found == null) {
		        DebugLog.log(TAG,"Network not in the known list");
				addItemWithImage(R.string.apstate_switch_not_configured,R.drawable.apstate_icon_error);
			}
			else {
				// For an EAP network that EapCompat reports as locked, unlocking is started and
				// this activity closes without connecting.
				if (EapCompat.isEapConfig(found)) {
					EapCompat eap = EapCompat.getInstance();
					if (eap != null && !eap.isUnlocked()) {
						eap.unlock(this);
						finish();
						return;
					}
				}
				/*
				 * Enable the network we want
				 */
				BestNetworkSwitcher.getInstance(this).resetTimestamps();
				mAlreadySwitching = true;
				if (!mConnector.connect(found.networkId,mSSID)) {
			        DebugLog.log(TAG,"Error enabling the network");
					addItemWithImage(R.string.apstate_switch_connection_error,R.drawable.apstate_icon_error);
				}
				else {
			        DebugLog.log(TAG,"Enabled network %s, staring scan",mSSID);
					addItemWithProgress(R.string.apstate_switch_connecting);
					
					// postFinish cancels the watchdog when a CONNECTED update arrives; otherwise
					// it reports a timeout after 15 s. The widget state is set true here and false
					// again in watchdog.
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_WATCHDOG,TIMEOUT_WATCHDOG);
					ApStateWidget.updateWidgetState(this, mWidgetPrefs, true);
				}
			}
		}
		
		private void watchdog() {
			replaceItemWithImage(R.string.apstate_switch_connection_timeout,R.drawable.apstate_icon_error);
			ApStateWidget.updateWidgetState(this, mWidgetPrefs, false);
			postFinish(TIMEOUT_FINISH_LONG);
		}
		
		/**
		 * Every finish path first cancels the watchdog and the pending scan and replaces any
		 * pending finish, so only the latest delay counts: a 5 s finish followed by a 500 ms one
		 * closes after 500 ms.
		 */
		private void postFinish(int timeoutMillis) {
			mHandler.removeMessages(MSG_WHAT_WATCHDOG);
			mHandler.removeMessages(MSG_WHAT_CONNECT_SCAN);
			mHandler.removeMessages(MSG_WHAT_FINISH);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_FINISH, timeoutMillis);
		}
		
		private void addItemWithProgress(int stringId) {
			LayoutInflater inflater = getLayoutInflater();
			
			// Inflated with mTable as parent but not attached, so the row gets mTable's layout
			// params before addView appends it at the bottom.
			View view = inflater.inflate(R.layout.apstate_switcher_item, mTable, false);
			
			TextView label = (TextView) view.findViewById(R.id.apstate_switcher_message);
			label.setText(stringId);
			
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.apstate_switcher_progress);
			progress.setVisibility(View.VISIBLE);
			
			mTable.addView(view);
		}
		
		private void addItemWithImage(int stringId, int imageId) {
			LayoutInflater inflater = getLayoutInflater();
			
			View view = inflater.inflate(R.layout.apstate_switcher_item, mTable, false);
			
			TextView label = (TextView) view.findViewById(R.id.apstate_switcher_message);
			label.setText(stringId);
			
			ImageView image = (ImageView) view.findViewById(R.id.apstate_switcher_image);
			image.setImageResource(imageId);
			image.setVisibility(View.VISIBLE);
			
			mTable.addView(view);
		}
		
		/**
		 * Turns the last row, such as the enabling or connecting progress row, into an icon row;
		 * INVISIBLE keeps the progress bar's space so the text does not shift. With no rows it
		 * does nothing.
		 */
		private void replaceItemWithImage(int stringId, int imageId) {
    		int num = mTable.getChildCount();
    		if (num > 0) {
    			View view = mTable.getChildAt(num-1);
    			
    			TextView label = (TextView) view.findViewById(R.id.apstate_switcher_message);
    			label.setText(stringId);
    			
    			ProgressBar progress = (ProgressBar) view.findViewById(R.id.apstate_switcher_progress);
    			progress.setVisibility(View.INVISIBLE);
    			
    			ImageView image = (ImageView) view.findViewById(R.id.apstate_switcher_image);
    			image.setImageResource(imageId);
    			image.setVisibility(View.VISIBLE);
    		}
		}
		
    	/**
    	 * Turns tethering off before enabling WiFi; returns false when there is no WifiManager or
    	 * the enable request is refused.
    	 */
    	private boolean enableWiFi() {
    		boolean result = false;
    		
    		if (mWifiManager != null) {
    			WifiApHelper.disableTethering(mWifiManager);
				result = mWifiManager.setWifiEnabled(true);
    		}
    		return result;
		}

    	/**
    	 * Disconnects the id recorded by the already-connected branch and closes; if that branch
    	 * never ran, the id is still the field default of 0.
    	 */
    	final void disconnectWifi() {
    		mConnector.disconnect(mCurrentConnectedNetworkId);
    		finish();
		}

    	/**
    	 * Requests WiFi off without waiting for the outcome and closes the screen.
    	 */
    	final void disableWifi() {
    		if (mWifiManager != null) {
				mWifiManager.setWifiEnabled(false);
    		}
    		finish();
		}
    	
	}
