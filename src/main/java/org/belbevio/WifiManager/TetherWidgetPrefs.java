/*
 * Stores and restores per-widget tether widget settings in the private SharedPreferences file
 * WifiTetherWidgetPrefs, with one key per field and the widget id appended in decimal, so widget
 * 42 uses Alpha42, ShowLabel42 and so on. A WidgetPresent flag marks a saved widget: loadWidget
 * reads the fields only when it is set, saveWidget writes it in the same commit as the values, and
 * deleteWidget removes it along with them.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class TetherWidgetPrefs {
	public int alpha;
	public int widgetId;
	public int style;
	public boolean showLabel;
	public boolean twoInOne;
	
	public TetherWidgetPrefs() {
		// Defaults: no widget id, style 0, fully opaque alpha of 255.
		widgetId = -1;
		style = 0;
		alpha = 255;
	}
	
	public boolean loadWidget(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("WifiTetherWidgetPrefs", Context.MODE_PRIVATE);
		if (prefs != null) {
			String key = String.valueOf(appWidgetId);
			// Without the marker nothing is read and false is returned, leaving the current field
			// values, such as the constructor defaults, unchanged.
			if (prefs.getBoolean("WidgetPresent" + key, false)) {
				widgetId = appWidgetId;
				// The style is kept under the Description key.
				style = prefs.getInt("Description" + key, 0);
				alpha = prefs.getInt("Alpha" + key, 255);
				twoInOne = prefs.getBoolean("TwoInOne" + key, false);
				showLabel = prefs.getBoolean("ShowLabel" + key, true);
				return true;
			}
		}
		return false;
	}
	
	public void saveWidget(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("WifiTetherWidgetPrefs", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				String key = String.valueOf(appWidgetId);
				editor.putInt("Description" + key, style);
				editor.putInt("Alpha" + key, alpha);
				editor.putBoolean("ShowLabel" + key, showLabel);
				editor.putBoolean("TwoInOne" + key, twoInOne);
				editor.putBoolean("WidgetPresent" + key, true);
				editor.commit();
			}
		}
		
		// Set even when no preferences or editor were obtained.
		widgetId = appWidgetId;
	}
	
	public static void deleteWidget(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("WifiTetherWidgetPrefs", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				String key = String.valueOf(appWidgetId);
				editor.remove("Description" + key);
				editor.remove("Alpha" + key);
				editor.remove("TwoInOne" + key);
				editor.remove("ShowLabel" + key);
				editor.remove("WidgetPresent" + key);
				editor.commit();
			}
		}
	}
}
