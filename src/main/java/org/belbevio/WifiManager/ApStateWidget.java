/*
 * Runs a home-screen widget that shows one configured network's connection state and starts a
 * toggle when tapped. Widget updates go to WidgetUpdateSender. buildRemoteViews picks a layout and
 * icon from the widget's style and an AP_* code, and createWidgetViews takes that code from a live
 * APState only when its SSID matches the widget's network. attachToggleIntent puts the widget id
 * and SSID into a broadcast URI. processActionSwitch decodes that URI and launches
 * ApStateWidgetSwitcherActivity, or shows an "Internal error" toast when parsing or launching
 * fails. Deleting widgets removes their stored configuration.
 */
package org.belbevio.WifiManager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import nweo.enis.fxmd.R;

public class ApStateWidget extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetUpdateSender.sendUpdate(context, appWidgetIds);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			// Drops the stored configuration of each deleted widget id.
			WidgetConfigStore.removeWidget(context, appWidgetIds[i]);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass call runs first so standard widget broadcasts still reach onUpdate and
		// onDeleted; only the custom toggle action is handled below.
		super.onReceive(context, intent);
		
		if (intent != null) {
			DebugLog.log("ApStateWidget", "onReceive Intent: %s", intent);
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("org.belbevio.WifiManager.TOGGLE_ACTION")) {
					Uri uri = intent.getData();
					if (uri != null) {
						processActionSwitch(context, uri);
					}
				}
			}
		}
	}

	/**
	 * Shared by attachToggleIntent, which builds the URI, and processActionSwitch, which parses
	 * it, so both must use the same value.
	 */
	private static final String TOGGLE_ACTION = "toggle";

	private static final void processActionSwitch(Context context, Uri uri) {
		DebugLog.log("ApStateWidget", "processActionSwitch for %s", uri);
		boolean internal_error = true;
		String ssid = null;
		String uriText = uri.toString();
		int widgetId = -1;
		DebugLog.log("ApStateWidget", "uri = %s", uri);
		int index1 = uriText.indexOf(
				"//" + TOGGLE_ACTION + "/",
				0);
		if (index1 != -1) {
			index1 += TOGGLE_ACTION.length() + 3;
			int index2 = uriText.indexOf("/", index1);
			// Requiring index2 > index1 rejects an empty id such as ".../toggle//Home".
			if (index2 > index1) {
				try {
					widgetId = Integer.parseInt(uriText.substring(index1, index2));
					// The SSID is everything after the id's slash, so an SSID that contains "/"
					// comes through whole.
					ssid = uriText.substring(index2 + 1);
				} catch (NumberFormatException e) {
				}
			}
		}
		
		// A non-numeric id leaves widgetId at -1 and ends in the error toast; an empty SSID (""
		// after the slash) still proceeds.
		if (widgetId != -1 && ssid != null) {
			DebugLog.log("ApStateWidget", "widgetId = %d, ssid = %s", widgetId, ssid);
			internal_error = false;
			try {
				Intent intent = new Intent(context, ApStateWidgetSwitcherActivity.class);
				intent.putExtra("ssid", ssid);
				intent.putExtra("widget_id", widgetId);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
				// broadcast context, not from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				internal_error = true;
			}
		}
		
		if (internal_error) {
			Toast.makeText(context, "Internal error", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void updateWidget(Context context, WidgetConfigStore config, int appWidgetId) {
		// Queues a normal update for a single widget; config is not read.
		WidgetUpdateSender.sendUpdate(context, new int[] { appWidgetId });
	}
	
	public static void updateWidgetState(Context context, WidgetConfigStore config, boolean inProgress) {
		// Shows only "connecting" or "not connected" from the flag, without reading the real Wi-Fi
		// state.
		int apiState = inProgress ? APState.AP_CONNECTING : APState.AP_NOT_CONNECTED;

		RemoteViews views = buildRemoteViews(context, config, apiState);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		mgr.updateAppWidget(config.widgetId, views);
	}
	
	public static RemoteViews createWidgetViews(Context context, WidgetConfigStore config, APState state) {
		int apiState = APState.AP_NOT_CONNECTED;
		String ssidState = state.ssid;
		
		// Example: the widget is set to "Home" while the phone is connected to "Office", so the
		// widget shows AP_NOT_CONNECTED rather than AP_CONNECTED.
		if (ssidState != null && ssidState.equals(config.networkSsid)) {
			apiState = state.state;
		}
		
		return buildRemoteViews(context, config, apiState);
	}
	
	public static RemoteViews buildRemoteViews(Context context, WidgetConfigStore config, int apiState) {
	
		WidgetLayout layout;
		
		// Styles 1, 2, 4 and 5 have their own layouts; every other value, including 0 and 3, falls
		// back to the legacy layout.
		switch (config.style) {
		case 1:
			layout = WidgetLayout.Holo_Dark_ApSwitcher;
			break;
		case 2:
			layout = WidgetLayout.Holo_Light_ApSwitcher;
			break;
		case 4:
			layout = WidgetLayout.Material_Dark_ApSwitcher;
			break;
		case 5:
			layout = WidgetLayout.Material_Light_ApSwitcher;
			break;
		default:
			layout = WidgetLayout.Legacy_ApSwitcher;
			break;
		}
		
		RemoteViews views = new RemoteViews(context.getPackageName(), layout.layoutResId);
		
		// Layouts with this flag support a background alpha
		if ((layout.flags & 0x100000) != 0) {
			RemoteViewsAlpha.setAlpha(views, R.id.apstate_widget_top_level, config.alpha);
		}
		
		int progressVis = View.GONE;
		int connRes = R.drawable.apwidget_not_connected_selector;
		// AP_CONNECTING, AP_GETTING_IP_ADDRESS and AP_AUTHENTICATING show the plain not-connected
		// icon with the progress view. Only AP_CONNECTED gets the connected selector, and every
		// other code, such as AP_AUTH_ERROR or AP_CONNECTION_FAILED, keeps the not-connected
		// selector.
		switch (apiState) {
		case APState.AP_NOT_CONNECTED:
			break;
		case APState.AP_CONNECTING:
		case APState.AP_GETTING_IP_ADDRESS:
		case APState.AP_AUTHENTICATING:
			connRes = R.drawable.apwidget_not_connected;
			progressVis = View.VISIBLE;
			break;
		case APState.AP_AUTH_ERROR:
			break;
		case APState.AP_CONNECTED:
			connRes = R.drawable.apwidget_connected_selector;
			break;
		}

		// Only the two Material styles swap the base drawables for their own versions; any other
		// style keeps the icons chosen above.
		switch (config.style) {
		case 5:
			switch (connRes) {
			case R.drawable.apwidget_not_connected:
				connRes = R.drawable.apwidget_mat_light_not_connected;
				break;
			case R.drawable.apwidget_connected_selector:
				connRes = R.drawable.apwidget_mat_light_connected_selector;
				break;
			default:
				connRes = R.drawable.apwidget_mat_light_not_connected_selector;
				break;
			}
			break;
		case 4:
			switch (connRes) {
			case R.drawable.apwidget_not_connected:
				connRes = R.drawable.apwidget_mat_dark_not_connected;
				break;
			case R.drawable.apwidget_connected_selector:
				connRes = R.drawable.apwidget_mat_dark_connected_selector;
				break;
			default:
				connRes = R.drawable.apwidget_mat_dark_not_connected_selector;
				break;
			}
			break;
		}
		
		views.setImageViewResource(R.id.apstate_widget_icon, connRes);

		String ssid = config.networkSsid;
		// With descriptions on, a non-empty description stored for the SSID replaces it as the
		// label.
		if (config.showDescription) {
			AdvancedOptionsStore options = AdvancedOptionsStore.getInstance(context);
			AdvancedOption opt = options.getAdvOption(ssid);
			if (opt != null && !TextUtils.isEmpty(opt.description)) {
				ssid = opt.description;
			}
		}
		String label = ssid;
		// A BillingManager instance overrides the label chosen above.
		BillingManager billingManager = BillingManager.getInstance();
		if (billingManager != null) {
			label = billingManager.getLabel();
		}
		views.setTextViewText(R.id.apstate_widget_label, label);

		views.setViewVisibility(R.id.apstate_widget_progress, progressVis);

		attachToggleIntent(context, views, config);
		
		return views;
	}
	
	private static void attachToggleIntent(Context context, RemoteViews views, WidgetConfigStore config) {
		String data = "kman_toggle_ssid://" + TOGGLE_ACTION + "/" + config.widgetId + "/" + config.networkSsid;
		final Uri uri = Uri.parse(data);
		Intent toggle = new Intent();
		toggle.setAction("org.belbevio.WifiManager.TOGGLE_ACTION");
		toggle.setData(uri);
		DebugLog.log("ApStateWidget", "Attaching intent %s to widget id %d for network %s", toggle, config.widgetId, config.networkSsid);
		// Every widget uses request code 0, but the URI data takes part in Intent matching, so
		// each widget id and SSID still gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes
		// the extras of one that already exists.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, toggle, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.apstate_widget_top_level, pi);
	}

}
