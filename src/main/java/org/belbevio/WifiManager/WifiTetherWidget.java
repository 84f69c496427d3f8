/*
 * App widget provider for the tethering toggle. Updates and hotspot state broadcasts are handed to
 * WidgetUpdateSender. buildViews turns a widget's TetherWidgetPrefs and a tether state into
 * RemoteViews, using either a themed WidgetLayout from getStyle or a legacy layout from
 * getLayoutId. Taps broadcast TOGGLE_TETHER_ACTION, which WidgetUpdateReceiver handles. Deleting
 * widgets removes their stored prefs.
 */
package org.belbevio.WifiManager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import nweo.enis.fxmd.R;

public class WifiTetherWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetUpdateSender.updateTetherWidgets(context, appWidgetIds);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		for (int appWidgetId : appWidgetIds) {
			TetherWidgetPrefs.deleteWidget(context, appWidgetId);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// AppWidgetProvider's own onReceive dispatches the standard widget broadcasts to onUpdate
		// and onDeleted, so it must still be called here.
		super.onReceive(context, intent);

		if (intent != null) {
			DebugLog.log("WifiTetherWidget", "onReceive Intent: %s", intent);
			
			String action = intent.getAction();
			if (action != null && action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
				// -1 is passed instead of a state read from the intent.
				WidgetUpdateSender.sendTetherStateUpdate(context, -1);
			}
		}
	}
	
	/**
	 * Takes the same path as onUpdate, but for a single id.
	 */
	public static void updateWidget(Context context, TetherWidgetPrefs prefs, int appWidgetId) {
		WidgetUpdateSender.updateTetherWidgets(context, new int [] { appWidgetId });
	}
	
	public static RemoteViews buildViews(Context context, TetherWidgetPrefs prefs, int tetherState) {
		WidgetLayout layout = getStyle(prefs);
		RemoteViews views;
		
		if (layout != null) {
			// In debug mode only the plain Holo 1x1 layouts are swapped for their Material
			// versions; the 2-in-1 layouts and all others are left as they are.
			if (DebugFlags.debugMode) {
				switch (layout) {
				case Holo_Light_Tether_1x1:
					layout = WidgetLayout.Material_Light_Tether_1x1;
					break;
				case Holo_Dark_Tether_1x1:
					layout = WidgetLayout.Material_Dark_Tether_1x1;
					break;
				default:
					break;
				}
			}
			
			views = new RemoteViews(context.getPackageName(), layout.layoutResId);
			
			RemoteViewsAlpha.setAlpha(views, R.id.wifi_widget, prefs.alpha);
			
			// layout has a separate launch button
			if ((layout.flags & 0x400) != 0) {
				views.setOnClickPendingIntent(R.id.launch_button, 
						PendingIntent.getActivity(context, 0, WifiApHelper.getTetherSettingsIntent(context), 0));
			}
			
			// One PendingIntent serves whichever view the layout flags choose as the toggle
			// target.
			PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent("org.belbevio.WifiManager.TOGGLE_TETHER_ACTION"), 0);

			// the whole widget acts as the toggle
			if ((layout.flags & 0x10000) != 0) {
				views.setOnClickPendingIntent(R.id.wifi_widget, onClickPendingIntent);
			} else {
				views.setOnClickPendingIntent(R.id.toggle, onClickPendingIntent);
			}
			
			setToggleIcon(context, views, layout.theme, tetherState);
		} else {
			// Legacy path, used when getStyle returns null: style 3, or any value not in 1, 2, 4
			// or 5.
			views = new RemoteViews(context.getPackageName(), getLayoutId(prefs));
			
			RemoteViewsAlpha.setAlpha(views, R.id.wifi_widget, prefs.alpha);
			
			setToggleIcon(context, views, WidgetTheme.Legacy, tetherState);
			
			views.setOnClickPendingIntent(R.id.toggle, 
					PendingIntent.getBroadcast(context, 0, 
							new Intent("org.belbevio.WifiManager.TOGGLE_TETHER_ACTION"), 0));
			
			// The toggle child keeps the broadcast, while taps elsewhere on the widget open tether
			// settings.
			if (prefs.twoInOne) {
				views.setOnClickPendingIntent(R.id.wifi_widget, 
						PendingIntent.getActivity(context, 0, WifiApHelper.getTetherSettingsIntent(context), 0));
			}
			
			// Style 3 uses the legacy layout but replaces the tether icon.
			if (prefs.style == 3) {
				views.setImageViewResource(R.id.tether_icon, R.drawable.blue_tether_icon_selector);
			}
		}
		
		return views;
	}

	/**
	 * Maps styles 1, 2, 4 and 5 to themed layouts; twoInOne picks the 2-in-1 variant. For example,
	 * style 4 with twoInOne gives Material_Dark_Tether_1x1_2in1. Any other style returns null.
	 */
	private static WidgetLayout getStyle(TetherWidgetPrefs prefs) {
		WidgetLayout layout;
		
		switch (prefs.style) {
		default:
			layout = null;
			break;
		case 1:
			layout = prefs.twoInOne ? 
					WidgetLayout.Holo_Dark_Tether_1x1_2in1 : 
					WidgetLayout.Holo_Dark_Tether_1x1;
			break;
		case 2:
			layout = prefs.twoInOne ? 
					WidgetLayout.Holo_Light_Tether_1x1_2in1 : 
					WidgetLayout.Holo_Light_Tether_1x1;
			break;
		case 4:
			layout = prefs.twoInOne ? 
					WidgetLayout.Material_Dark_Tether_1x1_2in1 : 
					WidgetLayout.Material_Dark_Tether_1x1;
			break;
		case 5:
			layout = prefs.twoInOne ? 
					WidgetLayout.Material_Light_Tether_1x1_2in1 : 
					WidgetLayout.Material_Light_Tether_1x1;
			break;
		}
		
		return layout;
	}

	/**
	 * Chooses one of four legacy layouts from the two flags; for example, twoInOne false and
	 * showLabel false gives tetherwidget_nolabel_1x1.
	 */
	private static int getLayoutId(TetherWidgetPrefs prefs) {
		return prefs.twoInOne ? 
				(prefs.showLabel ? R.layout.tetherwidget_1x1_2in1 : R.layout.tetherwidget_nolabel_1x1_2in1) :
				(prefs.showLabel ? R.layout.tetherwidget_1x1 : R.layout.tetherwidget_nolabel_1x1);		
	}

	/**
	 * The state selects the toggle icon: 0 shows offPressedRes, 2 shows onPressedRes and 3 shows
	 * onNormalRes. Any other value, such as -1, keeps offNormalRes.
	 */
	private static void setToggleIcon(Context context, RemoteViews views, WidgetTheme theme, int tetherState) {
		int image = theme.offNormalRes;
		
		// any other state shows the off icon
		switch (tetherState) {
		case 0:
			image = theme.offPressedRes;
			break;
		case 2:
			image = theme.onPressedRes;
			break;
		case 3:
			image = theme.onNormalRes;
			break;
		}
		
		views.setImageViewResource(R.id.toggle, image);
	}
}
