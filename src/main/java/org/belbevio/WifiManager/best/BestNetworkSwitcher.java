/*
 * Automatically moves Wi-Fi to a stronger known network. Broadcasts arrive through handleEvent.
 * Connection changes start or cancel a repeating alarm whose period is the max switch frequency.
 * RSSI changes and alarm ticks start a scan when the signal is at or below the minimum level. The
 * scan results then choose a candidate, which is handed to a NetworkConnector. Settings come from
 * the shared app preferences, while the last scan and switch times live in a separate preference
 * file and rate-limit each trigger. One process-wide instance holds the application context and
 * reusable list buffers.
 */
package org.belbevio.WifiManager.best;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.APList;
import org.belbevio.WifiManager.APState;
import org.belbevio.WifiManager.AdvancedOptionsStore;
import org.belbevio.WifiManager.ConnectorCallbacks;
import org.belbevio.WifiManager.DebugLog;
import org.belbevio.WifiManager.IPAddress;
import org.belbevio.WifiManager.NetworkConnector;
import org.belbevio.WifiManager.WifiControlActivity;
import org.belbevio.WifiManager.util.CompatUtil;

public class BestNetworkSwitcher implements ConnectorCallbacks {
	/**
	 * Created lazily under the class lock in getInstance and never replaced afterwards.
	 */
	private static BestNetworkSwitcher instance;

	////////////////////////////////////////////////////////////////////////////////
	// DEBUG SETTINGS
	////////////////////////////////////////////////////////////////////////////////

	private static boolean debugNotifications = false;
	/**
	 * When true, every logDebug message is also written to DebugLog.
	 */
	private static boolean debugLogging = true;	

	////////////////////////////////////////////////////////////////////////////////
	// END: DEBUG SETTINGS
	////////////////////////////////////////////////////////////////////////////////

	private Context context;
	private WifiManager wifiManager;
	private SharedPreferences prefs;
	/**
	 * Separate preference file that holds only the three rate-limit timestamps:
	 * LastPeriodicScanTime, LastRssiScanTime and LastSwitchTime.
	 */
	private SharedPreferences timePrefs;
	private AlarmManager alarmManager;
	private CompatUtil compat;
	
	/**
	 * Refreshed from WifiManager on each scan evaluation; configuredNetworks is also handed to the
	 * connector through connectorGetKnownNetworks.
	 */
	private List configuredNetworks;
	private List scanResults;
	private APList apList;
	/**
	 * Reusable buffer, cleared and refilled on every scan evaluation.
	 */
	private ArrayList<APList.Item> sortedItems;

	/**
	 * Only the first caller's context is used, and only to obtain the application context;
	 * contexts passed later are ignored.
	 */
	public static BestNetworkSwitcher getInstance(Context context) {
		synchronized (BestNetworkSwitcher.class) {
			if (instance == null) {
				instance = new BestNetworkSwitcher(context);
			}
			return instance;
		}
	}

	/**
	 * Dispatches by intent action; intents with no action or an unrecognised action are ignored.
	 */
	public void handleEvent(Intent intent) {
		String action = intent.getAction();

		if (action != null) {
			DebugLog.log("BestNetworkSwitcher", "handleEvent: %s", intent);
			
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				onWifiStateChanged(intent);
				
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				onNetworkStateChanged(intent);

				// Basic logic works as follows. If switching is enabled, when RSSI changes (or the periodic
				// alarm fires) we check if it's below the threshold, if yes, we trigger a scan, wait for results,
				// sort them by signal strength and see if there's something better. If there's something, we
				// switch to it. Each kind of trigger and each switch is rate-limited by the configured maximum
				// switch frequency.
			} else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// RSSI and periodic triggers keep separate timestamps, so each is throttled
				// independently of the other and of actual switches.
				handleRssiOrPeriodicEvent(intent, "LastRssiScanTime");
				
			} else if (action.equals("org.belbevio.best.BestNetworkSwitcher.PERIODIC")) {
				handleRssiOrPeriodicEvent(intent, "LastPeriodicScanTime");
				
			} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				onScanResults(intent);
			}
		}
	}

	/**
	 * Setting all three timestamps to now blocks trigger scans and switches for one full
	 * max-frequency interval from this moment.
	 */
	public void resetTimestamps() {
		long now = System.currentTimeMillis();
		
		SharedPreferences.Editor editor = timePrefs.edit();
		
		editor.putLong("LastPeriodicScanTime", now);
		editor.putLong("LastRssiScanTime", now);
		editor.putLong("LastSwitchTime", now);
		
		compat.sharedPrefs_apply(editor);
	}

	/**
	 * Mirrors the bestNetworkSwitching preference into the receiver component's enabled state, so
	 * no broadcasts are delivered while switching is off; DONT_KILL_APP keeps the process running
	 * during the change.
	 */
	public void applyEnabledState() {
		PackageManager pm = context.getPackageManager();
		ComponentName receiverComponent = new ComponentName(context, BestNetworkReceiver.class);
		
		boolean enabled = prefs.getBoolean("bestNetworkSwitching", false);
		
		pm.setComponentEnabledSetting(
				receiverComponent,
				enabled
					? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		
		if (enabled) {
			// When switching is enabled and Wi-Fi is on, the alarm is armed only if connection
			// info is available, and a scan starts right away.
			if (wifiManager.isWifiEnabled()) {
				WifiInfo info = wifiManager.getConnectionInfo();
				if (info != null) {
					schedulePeriodicScan();
				}
				wifiManager.startScan();
			}
		} else {
			// Disabling switching also cancels the repeating alarm.
			cancelPeriodicScan();
		}
	}

	/////
	// ConnectorCallbacks
	/////

	public void connectorUpdateNetworks() {
	}

	/**
	 * The SSID and delay are ignored; a scan starts immediately.
	 */
	public void connectorStartScan(String ssid, int delayMillis) {
		wifiManager.startScan();
	}

	/**
	 * No scan state is tracked here, so this callback does nothing.
	 */
	public void connectorSetScanState(String ssid) {
	}

	public WifiManager connectorGetWifiManager() {
		return this.wifiManager;
	}

	public List connectorGetKnownNetworks() {
		return this.configuredNetworks;
	}

	public Context connectorGetContext() {
		return this.context;
	}
	
	/////
	// Event handling
	/////

	private void onWifiStateChanged(Intent intent) {
		// Only the disabled state cancels the alarm; after Wi-Fi comes back on, the alarm is
		// rescheduled by the next connected network event.
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_UNKNOWN);

		if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
			cancelPeriodicScan();
		}
	}

	private void onNetworkStateChanged(Intent intent) {
		NetworkInfo networkInfo = intent
				.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

		// Each connected event re-arms the alarm, replacing the previous one because the same
		// PendingIntent is matched; any other network state cancels it.
		if (networkInfo != null && networkInfo.isConnected()) {
			schedulePeriodicScan();
		} else {
			cancelPeriodicScan();
		}
	}

	/**
	 * Repeats every bestNetworkMaxSwitchFreq seconds, with the first tick one interval from now.
	 * With the default of 300, it fires every 300000 ms on wall-clock time without waking the
	 * device.
	 */
	private void schedulePeriodicScan() {
		Intent intent = new Intent("org.belbevio.best.BestNetworkSwitcher.PERIODIC");
		// Request code 0 and flags 0 match the PendingIntent built in cancelPeriodicScan, so that
		// cancel finds this alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

		long now = System.currentTimeMillis();
		int freq = prefs.getInt("bestNetworkMaxSwitchFreq", 300);
		int interval = freq * 1000;

		alarmManager.setRepeating(AlarmManager.RTC, now + interval,
				interval, pi);
	}

	private void cancelPeriodicScan() {
		Intent intent = new Intent("org.belbevio.best.BestNetworkSwitcher.PERIODIC");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

		alarmManager.cancel(pi);
	}

	private void handleRssiOrPeriodicEvent(Intent intent, String timerName) {
		boolean enabled = prefs.getBoolean("bestNetworkSwitching", false);
		
		if (enabled) {
			// RSSI_CHANGED intents carry EXTRA_NEW_RSSI and the periodic intent does not, so 0
			// falls back to the current connection's RSSI.
			int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
			if (rssi == 0) {
				WifiInfo info = wifiManager.getConnectionInfo();
				if (info != null) {
					rssi = info.getRssi();
				}
			}
			logDebug("handleRssiOrPeriodicEvent: new RSSI: %d", rssi);
	
			long now = System.currentTimeMillis();

			int minLevel = prefs.getInt("bestNetworkMinLevel", -65);
			int maxFreq = prefs.getInt("bestNetworkMaxSwitchFreq", 300);
	
			// 0 means no reading was available. Otherwise only a signal at or below the minimum
			// triggers a scan: with the default -65, -70 scans and -60 does not.
			if (rssi != 0 && rssi <= minLevel) {
				if (isSwitchAllowed(timerName, now, maxFreq)) {
					// The time is recorded before scanning, so this trigger stays throttled even
					// if the scan leads to no switch.
					recordSwitchTime(timerName, now);
					scanForBetterNetwork();
					
				} else {
					logDebug("handleRssiOrPeriodicEvent: too fast under %s", timerName);
				}
			}
		}
	}

	private void scanForBetterNetwork() {
		logDebug("scanForBetterNetwork: Starting scan");
		
		// Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION and are evaluated in
		// onScanResults.
		wifiManager.startScan();
	}

	/**
	 * Chooses a target in three passes, each tried only if the earlier ones found nothing. First
	 * comes any known network that beats the current one by diffLevel. Next, with Choose5, a
	 * strong enough 5 GHz network. Last, with Keep5, any network stronger than a weak 5 GHz
	 * connection.
	 */
	private void onScanResults(Intent intent) {
		boolean enabled = prefs.getBoolean("bestNetworkSwitching", false);
		
		if (!enabled) {
			return;
		}
		
		int minLevel = prefs.getInt("bestNetworkMinLevel", -65);
		int diffLevel = prefs.getInt("bestNetworkDiffLevel", 10);
		int maxFreq = prefs.getInt("bestNetworkMaxSwitchFreq", 300);

		// Prefer5 adds a bias to 5 GHz levels, Choose5 allows moving to a 5 GHz network at or
		// above its level, and Keep5 lets a weak 5 GHz connection move to any stronger network.
		boolean freq5GHzPreferEnabled = prefs.getBoolean("bestNetworkPrefer5GHz", false);
		int freq5GHzPreferBias = prefs.getInt("bestNetworkPrefer5GHzBias", 10);
		
		boolean freq5GHzChooseEnabled = prefs.getBoolean("bestNetworkChoose5GHz", false);
		int freq5GHzChooseLevel = prefs.getInt("bestNetworkChoose5GHzLevel", -45);

		boolean freq5GHzKeepEnabled = prefs.getBoolean("bestNetworkKeep5GHz", false);
		int freq5GHzKeepLevel = prefs.getInt("bestNetworkKeep5GHzLevel", -65);
		
		final WifiInfo current = wifiManager.getConnectionInfo();
		
		logDebug("onScanResults: MinLevel = %d, DiffLevel = %d, MaxFreq = %d, "
				+ "Prefer5Enabled = %b, Prefer5Bias = %d, "
				+ "Choose5Enabled = %b, Choose5Level = %d, "
				+ "Keep5Enabled = %b, Keep5Level = %d, "
				+ "Current connection: %s",
				minLevel, diffLevel, maxFreq,
				freq5GHzPreferEnabled, freq5GHzPreferBias,
				freq5GHzChooseEnabled, freq5GHzChooseLevel,
				freq5GHzKeepEnabled, freq5GHzKeepLevel, 
				current);
		
		if (current != null) {
			final int currentNetworkId = current.getNetworkId();
			int currentLevel = current.getRssi();
			
			logDebug("onScanResults: connected to %d, current level %d", currentNetworkId, currentLevel);

			// If we're looking to pick a 5GHz network, any current level can do
			if (minLevel < 100 && freq5GHzChooseEnabled) {
				logDebug("onScanResults: Choose5Enabled is true, forcing minLevel to ANY");
				
				// 100 is above any real RSSI, so the level check below never returns early when
				// Choose5 is on.
				minLevel = 100;
			}
			
			// Stops when there is no configured network id or the signal is above the minimum. For
			// example, with minLevel -65, -60 stops here and -70 continues.
			if (currentNetworkId < 0 || currentLevel > minLevel) {
				logDebug("NO: current connection not too bad");
				return;
			}
			
			long now = System.currentTimeMillis();
			// Actual switches use their own timestamp, separate from the RSSI and periodic scan
			// triggers.
			if (!isSwitchAllowed("LastSwitchTime", now, maxFreq)) {
				logDebug("NO: Things happening too fast");
				return;
			}
			
			APState state = new APState();
			state.initFromDetailedState(context, current);

			configuredNetworks = wifiManager.getConfiguredNetworks();
			scanResults = wifiManager.getScanResults();
			
			apList.update(configuredNetworks, scanResults, state, null, null, true);

			sortedItems.clear();
			apList.collectItems(sortedItems, null);

			// Each candidate loop below tracks its own maximum, so the choice of target does not
			// depend on this order.
			Collections.sort(sortedItems, APList.SORT_BY_LEVEL);

			// Update current network level and band from the sorted scan results
			boolean currentIs5GHz = false;

			int currentNetworkLevel = currentLevel;

			// The current network is looked up in the scan results when the connection reports no
			// usable level (-200 or below) or when a 5 GHz option needs its band.
			if (currentLevel <= -200 || freq5GHzPreferEnabled || freq5GHzChooseEnabled) {
				logDebug("Need to update scan results from current connection");
	
				for (APList.Item item : sortedItems) {
					if (item.is_live && item.is_known
							&& item.networkId == currentNetworkId) {
						currentLevel = item.level;
						currentNetworkLevel = item.level;
						
						logDebug("Found current network: %s", item);
						
						// Frequencies of 4900 MHz and up count as 5 GHz. With Prefer5 the current
						// network gets the bias too, so a 5 GHz connection at -70 with bias 10
						// compares as -60.
						if (currentNetworkLevel > -200 && item.freq >= 4900) {
							currentIs5GHz = true;
							if (freq5GHzPreferEnabled) {
								currentNetworkLevel += freq5GHzPreferBias;
							}
						}
						break;
					}
				}
				
				// If the connection gave no level and the network is not in the scan results,
				// there is nothing to compare against.
				if (currentLevel <= -200) {
					logDebug("NO: Could not find current network");
					return;
				}
			}

			// Now we want to find any network that is better than
			// the current network by at least the diff level
			int bestAnyLevel = -10000;
			APList.Item switchToAnyItem = null;

			for (APList.Item item : sortedItems) {
				if (item.is_live && item.is_known && item.networkId != currentNetworkId) {
					int candidateLevel = item.level;

					if (freq5GHzPreferEnabled) {
						if (item.freq >= 4900) {
							candidateLevel += freq5GHzPreferBias;
						}
					}
					// Example: current -75 and diff 10 need more than -65, so a candidate at -60
					// qualifies and one at -66 does not. Among the candidates that qualify, the
					// highest adjusted level wins.
					if ((candidateLevel > currentNetworkLevel + diffLevel)
							&& (bestAnyLevel < candidateLevel || switchToAnyItem == null)) {
						bestAnyLevel = candidateLevel;
						switchToAnyItem = item;
					}
				}
			}

			// Next look for a 5 GHz network, with minimum level,
			// and disregard diff level
			int best5Level = bestAnyLevel;
			APList.Item switchTo5Item = switchToAnyItem;

			// Tried only when the first pass found nothing and the current network is not 5 GHz.
			// diffLevel is ignored here; only Choose5Level (default -45) must be met.
			if (switchToAnyItem == null && freq5GHzChooseEnabled && !currentIs5GHz) {
				logDebug("Looking for 2.4 -> 5 switch");
				
				for (APList.Item item : sortedItems) {
					if (item.is_live && item.is_known && item.networkId != currentNetworkId
							&& item.freq >= 4900 && item.level >= freq5GHzChooseLevel
							&& (best5Level < item.level || switchTo5Item == null)) {
						best5Level = item.level;
						switchTo5Item = item;
					}
				}
			}

			// If we're still not set, we're on 5 GHz and 5 GHz keep is enabled with a
			// threshold, look for any network with a better level
			int bestXLevel = best5Level;
			APList.Item switchToXItem = switchTo5Item;

			// Keep5 applies only with Choose5 on and a current 5 GHz connection whose raw level is
			// below the keep level. Any known network on any band with a higher raw level then
			// qualifies.
			if (switchTo5Item == null && freq5GHzChooseEnabled && freq5GHzKeepEnabled && currentIs5GHz) {
				if (currentLevel < freq5GHzKeepLevel) {
					logDebug("Looking for 5 -> any switch");
					
					for (APList.Item item : sortedItems) {
						if (item.is_live && item.is_known && item.networkId != currentNetworkId
								&& item.level > currentLevel
								&& (bestXLevel < item.level || switchToXItem == null)) {
							bestXLevel = item.level;
							switchToXItem = item;
						}
					}
				}
			}

			// Each pass starts from the previous winner, so a target found in any pass ends up in
			// switchToXItem.
			if (switchToXItem != null) {
				logDebug("Switching %d (%d) -> %d (%d), %s",
						currentLevel, currentNetworkLevel, switchToXItem.level, bestXLevel, switchToXItem.ssid);
				
				// The switch time is recorded before connecting, so a failed connect still waits a
				// full interval before the next switch.
				recordSwitchTime("LastSwitchTime", now);
				switchToNetwork(switchToXItem);
			} else {
				logDebug("NO: Could not better than current network");
			}
		}
	}

	private void switchToNetwork(APList.Item item) {
		// With soft switching, the target SSID's stored address is applied before connecting.
		// Static mode is turned off instead when there is no stored address or it is DYNAMIC.
		if (IPAddress.isSoftSwitching()) {
			AdvancedOptionsStore opt = AdvancedOptionsStore
					.getInstance(context);
			IPAddress addr = opt.getAddress(item.ssid);

			if (addr != null && addr != IPAddress.DYNAMIC) {
				addr.enableStatic(context);
			} else {
				IPAddress.disableStatic(context);
			}
		}

		logDebug("Switching to %s", item.ssid);

		// managerNewSwitching (default true) selects the connector variant, and this object serves
		// as the connector's callbacks.
		NetworkConnector connector = NetworkConnector.factory(this, prefs.getBoolean("managerNewSwitching", true));
		connector.connect(item.networkId, item.ssid);
	}

	private boolean isSwitchAllowed(String timerName, long now, int maxFreq) {
		long lastSwitch = timePrefs.getLong(timerName, 0);
		// Example: with maxFreq 300 and a last time of 1000000 ms, calls are allowed from 1300000
		// ms on. A missing timestamp reads as 0, so the first check passes.
		return now >= lastSwitch + (maxFreq * 1000);
	}

	private void recordSwitchTime(String timerName, long now) {
		SharedPreferences.Editor editor = timePrefs.edit();
		editor.putLong(timerName, now);
		compat.sharedPrefs_apply(editor);
	}

	private void logDebug(String fmt, Object... args) {
		if (debugNotifications) {
			// Every debug notification uses id 1, so each message replaces the previous one.
			final String text = String.format(fmt, args);
			final Notification notification = new Notification(R.drawable.app_icon_my_own, text, System.currentTimeMillis());
			notification.setLatestEventInfo(
					context, "Debug", text, PendingIntent.getActivity(
					context, 0, new Intent(context, WifiControlActivity.class), 0));
			
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(1, notification);
		}
		
		if (debugLogging) {
			DebugLog.log("BestNetworkSwitcher", fmt, args);
		}
	}

	private BestNetworkSwitcher(Context context) {
		// Keeps the application context so that the long-lived singleton does not hold on to a
		// caller's short-lived context.
		this.context = context.getApplicationContext();
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		this.prefs = this.context.getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);
		// The main settings file is shared with the rest of the app, while the timestamp file is
		// used only by this class.
		this.timePrefs = this.context.getSharedPreferences("BestNetworkSwitcher", Context.MODE_PRIVATE);
		this.apList = new APList();
		this.sortedItems = new ArrayList<APList.Item>();
		this.compat = CompatUtil.factory();
		this.alarmManager = (AlarmManager) this.context.getSystemService(
				Context.ALARM_SERVICE);
	}
}
