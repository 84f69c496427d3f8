/*
 * Holds one widget's settings and stores them in the ApStateWidget preferences file, under keys
 * suffixed with the widget id. load fills the fields only when that widget's presence flag is set.
 * save writes every field plus the flag, and removeWidget deletes each key that save writes.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetConfigStore {
	
	private static final String defaultSsid = null;
	
	public int widgetId = -1;
	public String networkSsid = defaultSsid;
	public boolean showDescription = false;
	public int style = 0;
	public int alpha = 0xFF;

	public boolean load(Context context, int widgetId) {
		boolean rc = false;
		SharedPreferences prefs = context
				.getSharedPreferences("ApStateWidget", Context.MODE_PRIVATE);
		if (prefs != null) {
			// For example, widget 7 uses the keys Style7, Alpha7, NetworkSSID7, Description7 and
			// WidgetPresent7.
			String num = String.valueOf(widgetId);
			boolean widgetPresent = prefs.getBoolean(
					"WidgetPresent" + num, false);
			// Without the presence flag, load returns false and leaves every field, including
			// widgetId, as it was.
			if (widgetPresent) {
				rc = true;
				this.widgetId = widgetId;
				this.style = prefs.getInt("Style" + num, 0);
				this.alpha = prefs.getInt("Alpha" + num, 0xFF);
				this.networkSsid = prefs.getString("NetworkSSID" + num, defaultSsid);
				this.showDescription = prefs.getBoolean("Description" + num, false);				
			}
		}
		return rc;
	}
	
	public void save(Context context, int widgetId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"ApStateWidget", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String num = String.valueOf(widgetId);
				editor.putInt("Style" + num, style);
				editor.putInt("Alpha" + num, alpha);
				editor.putString("NetworkSSID" + num, networkSsid);
				editor.putBoolean("Description" + num, showDescription);
				editor.putBoolean("WidgetPresent" + num, true);
				editor.commit();
			}
		}
		// The id is recorded whether or not preferences supplied an editor.
		this.widgetId = widgetId;
	}

	public static void removeWidget(Context context, int widgetId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"ApStateWidget", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String num = String.valueOf(widgetId);
				editor.remove("Style" + num);
				editor.remove("Alpha" + num);
				editor.remove("NetworkSSID" + num);
				editor.remove("Description" + num);
				editor.remove("WidgetPresent" + num);
				editor.commit();
			}
		}		
	}
	
	// Key data
	public static final byte[] encryptedBlob = {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		};
	
}
