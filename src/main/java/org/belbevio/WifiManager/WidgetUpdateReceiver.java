/*
 * Turns incoming broadcasts into widget work. Wi-Fi state, supplicant, network and signal changes,
 * plus the app's own update action, all refresh the widgets through WidgetUpdateSender; only a
 * signal change passes a real RSSI. The four on/off actions and the tether toggle action go
 * through confirmToggle, which uses a stored preference to run the command at once, ask through
 * ToggleConfirmActivity first, or refuse with a toast. Boot completion refreshes every widget, and
 * two API actions switch Wi-Fi on or off directly. The preferences handle is loaded on first use
 * and kept in a static field shared by every receiver instance.
 */
package org.belbevio.WifiManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import nweo.enis.fxmd.R;

public class WidgetUpdateReceiver extends BroadcastReceiver {
	/**
	 * Fixed once at class load from DebugLog.level; only level 2 turns on the extra logging below.
	 */
	private static final boolean debugLog = DebugLog.level == 2;
	
	/**
	 * Null until the first toggle, when confirmToggle fills it under the class lock.
	 */
	private static SharedPreferences prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// Stays 0 for every action except RSSI_CHANGED_ACTION, and is also the fallback
				// when that broadcast lacks the RSSI extra.
				int newRssi = 0;
				if (action.equals(WifiManager.RSSI_CHANGED_ACTION)
						|| action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
						|| action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
						|| action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
						|| action.equals("org.belbevio.WifiManager.UPDATE_WIDGETS_ACTION")) {
					if (debugLog) {
						DebugLog.log("WidgetUpdateReceiver", "Widget Wifi state action: %s", intent);
						if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
							DebugLog.log("WidgetUpdateReceiver", "RSSI changed: %d", 
									intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0));
						} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
							DebugLog.log("WidgetUpdateReceiver", "Supplicant state changed: %s", 
									intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
						} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
							DebugLog.log("WidgetUpdateReceiver", "Network state changed: %s", 
									intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO));
						} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
							DebugLog.log("WidgetUpdateReceiver", "Wifi state changed: %d", 
									intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
						}
					}
					
					if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
						newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
					}
					
					WidgetUpdateSender.sendRssiUpdate(context, newRssi);
				} else if (action.equals("org.belbevio.WifiManager.ON_OFF_ACTION_1x1")
						|| action.equals("org.belbevio.WifiManager.ON_OFF_ACTION_2x1")
						|| action.equals("org.belbevio.WifiManager.ON_OFF_ACTION_3x1")
						|| action.equals("org.belbevio.WifiManager.ON_OFF_ACTION_4x1")) {
					if (debugLog) {
						Log.i("WidgetUpdateReceiver", "WiFi on/off action: " + action);
					}
					// The command is built on every tap, but confirmToggle decides whether it
					// runs.
					confirmToggle(context, intent, 
							R.string.widget_toggle_confirm_wifi, 
							new EnableWifiCommand(this, context));
				} else if (action.equals("org.belbevio.WifiManager.TOGGLE_TETHER_ACTION")) {
					if (debugLog) {
						Log.i("WidgetUpdateReceiver", "Tethering on/off action: " + action);
					}
					confirmToggle(context, intent, 
							R.string.widget_toggle_confirm_tether, 
							new ToggleTetherCommand(this, context));
				} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
					WifiWidgetUpdateThread.updateAllWidgets(context);
				} else if (action.equals("org.belbevio.WifiManager.ON_API_ACTION")) {
					WifiWidgetUpdateThread.enableWifi(context);
				} else if (action.equals("org.belbevio.WifiManager.OFF_API_ACTION")) {
					WifiWidgetUpdateThread.disableWifi(context);
				}
			}
		}
	}

	/**
	 * The switch has three outcomes. Value 0, or any value other than 1 and 2, runs the command.
	 * Value 2 shows a toast. Value 1 runs the command only when the intent already has
	 * Confirmed=true; otherwise it opens the confirmation screen and does nothing else.
	 */
	private void confirmToggle(Context context, Intent intent, int resIdMessage, WidgetCommand command) {
		// The application context is used so the static field does not keep a reference to the
		// caller's context; the lock keeps the first assignment to a single one.
		synchronized (WidgetUpdateReceiver.class) {
			if (prefs == null) {
				prefs = context.getApplicationContext().getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);
			}
		}
		
		// 0 = proceed, 1 = ask for confirmation first, 2 = ignore
		switch (prefs.getInt("prefWidgetAction", 0)) {
		
		case 1:
			// A tap arriving straight from a widget has no Confirmed extra, so the default false
			// sends it to the confirmation screen.
			if (!intent.getBooleanExtra("Confirmed", false)) {
				if (debugLog) {
					Log.i("WidgetUpdateReceiver", "Toggle is not confirmed, starting the confirmation activity");
				}
				// The copy keeps the original action, so if it is broadcast again it reaches the
				// same toggle branch, now marked as confirmed.
				Intent confirmed = new Intent(intent);
				confirmed.putExtra("Confirmed", true);

				Intent confirmIntent = new Intent(context, ToggleConfirmActivity.class);
				// NEW_TASK is needed to start an activity from a receiver's context, which is not
				// an activity.
				confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				confirmIntent.putExtra(ToggleConfirmActivity.EXTRA_CONFIRMED_INTENT, confirmed);
				confirmIntent.putExtra(ToggleConfirmActivity.EXTRA_MESSAGE, context.getString(resIdMessage));
				context.startActivity(confirmIntent);
				
				// Leaving here skips execute, so nothing toggles until a confirmed intent arrives.
				break;
			}
			/* FALL THROUGH */
			
		default:
			// Reached for value 0, for any unknown value, and for value 1 once Confirmed is true.
			if (debugLog) {
				Log.i("WidgetUpdateReceiver", "Toggle is confirmed, proceeding");
			}
			command.execute();
			break;

		// Placed after default in the source, but the switch still matches 2 here, so ignoring
		// never falls into execute.
		case 2:
			if (debugLog) {
				Log.i("WidgetUpdateReceiver", "Toggle action is set to ignore");
			}
			WifiUtils.showFormattedToast(context, context.getString(R.string.widget_toggle_confirm_ignore_toast));
			break;
		}
		
	}

}
