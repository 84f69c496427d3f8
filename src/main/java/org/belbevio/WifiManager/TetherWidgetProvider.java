/*
 * Abstract app widget provider for the Wi-Fi widgets, plus the static code that builds their
 * RemoteViews. Update callbacks only forward widget ids and a type id to WidgetUpdateSender, and
 * deletions drop each widget's stored WidgetPrefs. buildRemoteViews turns a WidgetPrefs and an
 * APState into views: a WidgetLayout is filled by populateViews, driven by layout.flags bits and
 * layout.theme images, while prefs without one fall back to populateLegacyViews, which leaves
 * status and speed text to the prefs object.
 */
package org.belbevio.WifiManager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import nweo.enis.fxmd.R;

abstract public class TetherWidgetProvider extends AppWidgetProvider {
	/**
	 * Shared by every widget; assigned once in the static initializer below.
	 */
	static RemoteViewsUpdater viewHelper;
	
	static {
		// API level 15 and above uses ContentDescriptionUpdater for content descriptions, older levels
		// RemoteViewsUpdater.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			viewHelper = new ContentDescriptionUpdater();
		} else {
			viewHelper = new RemoteViewsUpdater();
		}
	}
	
	/**
	 * Supplies the prefs type for the concrete widget; onUpdate uses only its getTypeId to tag
	 * update requests.
	 */
	public abstract WidgetPrefs getWidgetInstance();
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetUpdateSender.sendUpdate(context, appWidgetIds, getWidgetInstance().getTypeId());
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.i("WifiWidget", "onDeleted, appWidgetIds.length = " + String.valueOf(appWidgetIds.length));
		// Removes stored settings for every deleted id, one WidgetPrefs.deletePrefs call per id.
		for (int appWidgetId : appWidgetIds) {
			WidgetPrefs.deletePrefs(context, appWidgetId);
		}
	}
	
	public static void updateWidget(Context context, WidgetPrefs prefs, int appWidgetId) {
		// Takes the type id from the prefs object, so no provider instance is needed.
		WidgetUpdateSender.sendUpdate(context, new int[] { appWidgetId }, prefs.getTypeId());
	}

	/**
	 * A non-null WidgetLayout from prefs.getStyle selects the flag-driven path, a null one the
	 * legacy layout from prefs.getLayoutId. Both paths read state without a null check, so callers
	 * must pass a real APState.
	 */
	public static RemoteViews buildRemoteViews(Context context, WidgetPrefs prefs, APState state) {
		// When the flag is set, Holo layouts are replaced by their Material counterparts
		WidgetLayout layout = prefs.getStyle();

		// The switch has no default, so any style outside the eight Holo ones keeps its own
		// layout.
		if (DebugFlags.debugMode && layout != null) {
			switch (layout) {
			case Holo_Light_4x1:
				layout = WidgetLayout.Material_Light_4x1;
				break;
			case Holo_Light_3x1:
				layout = WidgetLayout.Material_Light_3x1;
				break;
			case Holo_Light_2x1:
				layout = WidgetLayout.Material_Light_2x1;
				break;
			case Holo_Light_1x1:
				layout = WidgetLayout.Material_Light_1x1;
				break;
			case Holo_Dark_4x1:
				layout = WidgetLayout.Material_Dark_4x1;
				break;
			case Holo_Dark_3x1:
				layout = WidgetLayout.Material_Dark_3x1;
				break;
			case Holo_Dark_2x1:
				layout = WidgetLayout.Material_Dark_2x1;
				break;
			case Holo_Dark_1x1:
				layout = WidgetLayout.Material_Dark_1x1;
				break;
			}
		}

		if (layout != null) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), layout.layoutResId);
			populateViews(context, rv, prefs, layout, state);
			return rv;
		}

		RemoteViews rv = new RemoteViews(context.getPackageName(), prefs.getLayoutId());
		populateLegacyViews(context, rv, prefs, state);
		return rv;
	}
	
	/**
	 * Each section is guarded by a bit of layout.flags, so one method serves every layout, and a
	 * section whose bit is clear leaves its views untouched. The pairs 0x10/0x20, 0x100/0x200 and
	 * 0x1000/0x2000 are else-if chains, so the first bit wins when both are set.
	 */
	private static void populateViews(Context context, RemoteViews rv, WidgetPrefs prefs, WidgetLayout layout, APState state) {
		// Alpha
		//
		RemoteViewsAlpha.setAlpha(rv, R.id.wifi_widget, prefs.alpha);

		// Click on widget
		//
		if ((layout.flags & 0xc000) != 0) {
			// Entered when either 0x4000 or 0x8000 is set; 0x4000 puts the launch on the whole
			// widget, otherwise only launch_button gets it. For example, flags 0x8000 alone make
			// launch_button open WifiControlActivity and describe it with the app name.
			Intent launchIntent = new Intent(context, WifiControlActivity.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			int clickableId;
			if ((layout.flags & 0x4000) != 0) {
				clickableId = R.id.wifi_widget;
			} else {
				clickableId = R.id.launch_button;
			}
			
			rv.setOnClickPendingIntent(clickableId, PendingIntent.getActivity(context, 0, launchIntent, 0));
			if ((layout.flags & 0x8000) != 0) {
				viewHelper.setContentDescriptionRes(rv, clickableId, context, R.string.app_name);
			}
		}

		// Button
		//
		Intent serviceIntent = new Intent(prefs.getActionName());
		// Tapping the toggle sends a broadcast with the action from prefs.getActionName rather
		// than starting an activity.
		PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, 0);
		
		// Bit 0x10000 moves the toggle onto the widget root; because it is set after the launch
		// click above, it replaces that click when 0x4000 is also set.
		if ((layout.flags & 0x10000) != 0) {
			rv.setOnClickPendingIntent(R.id.wifi_widget, togglePendingIntent);
			// The description names the action a tap performs: disable when Wi-Fi is on, enable
			// when it is off.
			viewHelper.setContentDescriptionRes(rv, R.id.wifi_widget, context, state.isWifiEnabled() ? R.string.action_disable_wifi : R.string.action_enable_wifi);
		} else {
			rv.setOnClickPendingIntent(R.id.toggle, togglePendingIntent);
			viewHelper.setContentDescriptionRes(rv, R.id.toggle, context, state.isWifiEnabled() ? R.string.action_disable_wifi : R.string.action_enable_wifi);
		}
		
		// Toggle image and status text for the current state
		//
		int mainImage = layout.theme.onRes;
		// -1 and null mean no status text or format argument; the format pair is used later only
		// when both are set.
		int ttlRes = -1;
		int ttlFormatRes = -1;
		String ttlText = null;
		
		// DISABLED shows offRes, ENABLING offPressedRes, DISABLING onPressedRes, and every other
		// state onRes; the connecting, authenticating, getting-IP and disconnecting states add the
		// SSID as format argument when it is known.
		switch (state.state) {
		case APState.WIFI_DISABLED:
			mainImage = layout.theme.offRes;
			ttlRes = R.string.widget_disabled;
			break;
		case APState.WIFI_ENABLING:
			mainImage = layout.theme.offPressedRes;
			ttlRes = R.string.widget_enabling_wifi;
			break;
		case APState.WIFI_DISABLING:
			mainImage = layout.theme.onPressedRes;
			ttlRes = R.string.widget_disabling_wifi;
			break;
		case APState.AP_CONNECTING:
			mainImage = layout.theme.onRes;
			ttlRes = R.string.widget_connecting;
			if (state.ssid != null) {
				ttlFormatRes = R.string.widget_connecting_arg;
				ttlText = state.ssid;
			}
			break;
		case APState.AP_AUTHENTICATING:
			mainImage = layout.theme.onRes;
			ttlRes = R.string.widget_authenticating;
			if (state.ssid != null) {
				ttlFormatRes = R.string.widget_authenticating_arg;
				ttlText = state.ssid;
			}
			break;
		case APState.AP_GETTING_IP_ADDRESS:
			mainImage = layout.theme.onRes;
			ttlRes = R.string.widget_getting_ip;
			if (state.ssid != null) {
				ttlFormatRes = R.string.widget_getting_ip_arg;
				ttlText = state.ssid;
			}
			break;
		case APState.AP_CONNECTED:
			mainImage = layout.theme.onRes;
			ttlRes = R.string.widget_connected;
			// An address of 0 counts as none. Formatter.formatIpAddress reads the int low byte
			// first, so 0x0100A8C0 becomes 192.168.0.1.
			if (state.addr != 0) {
				ttlFormatRes = R.string.widget_connected_arg;
				ttlText = Formatter.formatIpAddress(state.addr);
			}
			break;
		case APState.AP_CONNECTION_FAILED:
			mainImage = layout.theme.onRes;
			ttlRes = R.string.widget_failed;
			break;
		case APState.AP_DISCONNECTING:
			mainImage = layout.theme.onRes;
			ttlRes = R.string.widget_disconnecting;
			if (state.ssid != null) {
				ttlFormatRes = R.string.widget_disconnecting_arg;
				ttlText = state.ssid;
			}
			break;
		// Any state not listed above falls back to onRes and widget_enabled_no_conn.
		default:
			mainImage = layout.theme.onRes;
			ttlRes = R.string.widget_enabled_no_conn;
			break;
		}
		
		// Signal bars
		//
		if ((layout.flags & 1) != 0) {
			// Bit 1 enables the signal area: first which of the image, dBm and percent views
			// shows, then the network name and signal level.
			setSignalVisibility(rv, prefs);
			if (state.ssid != null) {
				String description = state.ssid;
				// With showDescription set, a non-empty description stored for this SSID in
				// AdvancedOptionsStore replaces the raw SSID.
				if (prefs.showDescription) {
					AdvancedOption advOption = AdvancedOptionsStore.getInstance(context).getAdvOption(state.ssid);
					if (advOption != null && !TextUtils.isEmpty(advOption.description)) {
						description = advOption.description;
					}
				}
				rv.setTextViewText(R.id.wifi_ssid, description);
				setSignalImage(rv, layout.theme.signalRes, state.level);
			} else {
				rv.setTextViewText(R.id.wifi_ssid, "");
				// -200 is the no-signal marker, which setSignalImage turns into the lowest image
				// and blank texts.
				setSignalImage(rv, layout.theme.signalRes, -200);
			}
		}
		
		// Status text, with its argument when there is one
		//
		if ((layout.flags & 0x10) != 0) {
			// Example: AP_CONNECTED with a non-zero address uses widget_connected_arg filled with
			// the IP text; with address 0, ttlText stays null and plain widget_connected is shown.
			if (ttlFormatRes != -1 && ttlText != null) {
				rv.setTextViewText(R.id.wifi_status, context.getString(ttlFormatRes, ttlText));
			} else if (ttlRes != -1) {
				rv.setTextViewText(R.id.wifi_status, context.getString(ttlRes));
			} else {
				rv.setTextViewText(R.id.wifi_status, "");
			}
		}
		
		// Status text, or the IP address alone when connected
		//
		else if ((layout.flags & 0x20) != 0) {
			if (ttlRes != -1) {
				if (ttlRes == R.string.widget_connected && ttlText != null) {
					rv.setTextViewText(R.id.wifi_status, ttlText);
				} else {
					rv.setTextViewText(R.id.wifi_status, context.getString(ttlRes));
				}
			} else {
				rv.setTextViewText(R.id.wifi_status, "");
			}
		}
		
		// Text transmit rate and BSSID
		//
		if ((layout.flags & 0x100) != 0) {
			// The connection details are shown only when connected.
			if (state != null && state.state == APState.AP_CONNECTED) {
				// Example: speed 54 with no BSSID gives "54 Mbps, --:--".
				rv.setTextViewText(R.id.wifi_connprops, String.valueOf(state.speed).concat(" Mbps, ").concat(state.bss != null ? state.bss : "--:--"));
			} else {
				rv.setTextViewText(R.id.wifi_connprops, "---");
			}
		}	
		
		// Text transmit rate only
		//
		else if ((layout.flags & 0x200) != 0) {
			// Same rule without the BSSID, e.g. "54 Mbps".
			if (state != null && state.state == APState.AP_CONNECTED) {
				rv.setTextViewText(R.id.wifi_connprops, String.valueOf(state.speed).concat(" Mbps"));
			} else {
				rv.setTextViewText(R.id.wifi_connprops, "---");
			}
		}
		
		// Separate transmit rate value
		//
		if ((layout.flags & 0x1000) != 0) {
			// A speed of 0 or below shows "---" even when connected, unlike the text above, which
			// checks only the state.
			if (state != null && state.speed > 0) {
				rv.setTextViewText(R.id.wifi_speed_value, String.valueOf(state.speed));
			} else {
				rv.setTextViewText(R.id.wifi_speed_value, "---");
			}
		}
		else if ((layout.flags & 0x2000) != 0) {
			Resources res = context.getResources();
			
			// Only filled in when this dimension is non-zero
			//
			if (res.getDimensionPixelSize(R.dimen.widget_3x1_speed) != 0) {
				if (state != null && state.speed > 0) {
					rv.setTextViewText(R.id.wifi_speed_value, String.valueOf(state.speed));
				} else {
					rv.setTextViewText(R.id.wifi_speed_value, "---");
				}
			}
		}
		
		// Toggle image
		//
		rv.setImageViewResource(R.id.toggle, mainImage);
	}
	
	/**
	 * Fills all three signal views whatever setSignalVisibility shows. WifiUtils.signalLevel maps
	 * the reading to an index into signalRes, so each theme's array needs an entry for every level
	 * it can return; -200 uses entry 0, blank texts and a "-" description instead.
	 */
	private static void setSignalImage(RemoteViews rv, int[] signalRes, int signal) {
		if (signal != -200) {
			int level = WifiUtils.signalLevel(signal);

			viewHelper.setContentDescription(rv, R.id.wifi_signal_img, WifiUtils.formatSignal(signal, 1));
			rv.setImageViewResource(R.id.wifi_signal_img, signalRes[level]);
			rv.setTextViewText(R.id.wifi_signal_dbm, WifiUtils.formatSignal(signal, 1));
			rv.setTextViewText(R.id.wifi_signal_pct, WifiUtils.formatSignal(signal, 2));
		} else {
			viewHelper.setContentDescription(rv, R.id.wifi_signal_img, "-");
			rv.setImageViewResource(R.id.wifi_signal_img, signalRes[0]);
			rv.setTextViewText(R.id.wifi_signal_dbm, "");
			rv.setTextViewText(R.id.wifi_signal_pct, "");
		}
	}
	
	/**
	 * Used for prefs with no WidgetLayout: the launch click always goes on the widget root, the
	 * toggle image comes from fixed bt_widget drawables, signal views use WidgetTheme.Legacy, and
	 * status, speed and extra views are left to the prefs object's update methods.
	 */
	private static void populateLegacyViews(Context context, RemoteViews rv, WidgetPrefs prefs, APState state) {
		// Alpha
    	RemoteViewsAlpha.setAlpha(rv,
    			R.id.wifi_widget,
    			prefs.alpha);

		// Click on widget
		Intent launchIntent = new Intent(context, WifiControlActivity.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		rv.setOnClickPendingIntent(R.id.wifi_widget, PendingIntent.getActivity(context, 0, launchIntent, 0));

		// Button
		Intent serviceIntent = new Intent(prefs.getActionName());
		PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, 0);
		rv.setOnClickPendingIntent(R.id.toggle, togglePendingIntent);
		viewHelper.setContentDescriptionRes(rv, R.id.toggle, context, state.isWifiEnabled() ? R.string.action_disable_wifi : R.string.action_enable_wifi);
		
		// Update signal-level related things...
		if (prefs.supportsSpeed()) {
			// prefs.supportsSpeed gates the signal area here, where populateViews uses flag bit 1.
			setSignalVisibility(rv, prefs);
			if (state.ssid != null) {
				String description = state.ssid;
				if (prefs.showDescription) {
					AdvancedOption advOption = AdvancedOptionsStore.getInstance(context).getAdvOption(state.ssid);
					if (advOption != null && !TextUtils.isEmpty(advOption.description)) {
						description = advOption.description;
					}
				}
				rv.setTextViewText(R.id.wifi_ssid, description);
				setSignalImage(rv, WidgetTheme.Legacy.signalRes, state.level);
			} else {
				rv.setTextViewText(R.id.wifi_ssid, "");
				setSignalImage(rv, WidgetTheme.Legacy.signalRes, -200);
			}
		}
		
		// ssid holds the status format argument, which in the connected state is the formatted IP
		// address, not the network name.
		String ssid = null;
		int image = R.drawable.bt_widget_on_normal;
		int status;
		int formatSsid = -1;
		// Same state mapping as populateViews, but only DISABLED, ENABLING and DISABLING change
		// the image from bt_widget_on_normal.
		switch (state.state) {
		case APState.WIFI_DISABLED:
			image = R.drawable.bt_widget_off_normal;
			status = R.string.widget_disabled;
			break;
		case APState.WIFI_ENABLING:
			image = R.drawable.bt_widget_off_pressed;
			status = R.string.widget_enabling_wifi;
			break;
		case APState.WIFI_DISABLING:
			image = R.drawable.bt_widget_on_pressed;
			status = R.string.widget_disabling_wifi;
			break;
		case APState.AP_CONNECTING:
			status = R.string.widget_connecting;
			if (state.ssid != null) {
				formatSsid = R.string.widget_connecting_arg;
				ssid = state.ssid;
			}
			break;
		case APState.AP_AUTHENTICATING:
			status = R.string.widget_authenticating;
			if (state.ssid != null) {
				formatSsid = R.string.widget_authenticating_arg;
				ssid = state.ssid;
			}
			break;
		case APState.AP_GETTING_IP_ADDRESS:
			status = R.string.widget_getting_ip;
			if (state.ssid != null) {
				formatSsid = R.string.widget_getting_ip_arg;
				ssid = state.ssid;
			}
			break;
		case APState.AP_CONNECTED:
			status = R.string.widget_connected;
			if (state.addr != 0) {
				formatSsid = R.string.widget_connected_arg;
				ssid = Formatter.formatIpAddress(state.addr);
			}
			break;
		case APState.AP_CONNECTION_FAILED:
			status = R.string.widget_failed;
			break;
		case APState.AP_DISCONNECTING:
			status = R.string.widget_disconnecting;
			if (state.ssid != null) {
				formatSsid = R.string.widget_disconnecting_arg;
				ssid = state.ssid;
			}
			break;
		default:
			status = R.string.widget_enabled_no_conn;
			break;
		}

		prefs.updateStatus(context, rv, status, formatSsid, ssid);
		if (state.state == APState.AP_CONNECTED) {
			prefs.updateSpeedIfVisible(context, rv, state);
		} else {
			prefs.updateSpeedIfVisible(context, rv, null);
		}
		prefs.updateExtras(context, rv);
		rv.setImageViewResource(R.id.toggle, image);
	}
	
	/**
	 * prefs.signal 0 shows the image, 1 the dBm text and 2 the percent text; other values change
	 * no visibility, leaving the layout's own settings.
	 */
	private static void setSignalVisibility(RemoteViews rv, WidgetPrefs prefs) {
		switch (prefs.signal) {
		case 0:
			rv.setViewVisibility(R.id.wifi_signal_img, View.VISIBLE);
			rv.setViewVisibility(R.id.wifi_signal_dbm, View.GONE);
			rv.setViewVisibility(R.id.wifi_signal_pct, View.GONE);
			break;
		case 1:
			rv.setViewVisibility(R.id.wifi_signal_img, View.GONE);
			rv.setViewVisibility(R.id.wifi_signal_dbm, View.VISIBLE);
			rv.setViewVisibility(R.id.wifi_signal_pct, View.GONE);
			break;
		case 2:
			rv.setViewVisibility(R.id.wifi_signal_img, View.GONE);
			rv.setViewVisibility(R.id.wifi_signal_dbm, View.GONE);
			rv.setViewVisibility(R.id.wifi_signal_pct, View.VISIBLE);
			break;
		}
	}
}
