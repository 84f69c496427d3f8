/*
 * Per-widget display settings stored in the private SharedPreferences file "WifiWidget", each key
 * being a setting name followed by the widget id, such as "Alpha42". forType builds the subclass
 * for a size type id, loadPrefs fills the public fields from storage and savePrefs writes them
 * back. Subclasses supply the layout, style, action name and status text, while the base class
 * supplies the speed-text defaults. loadPrefs only succeeds for an id whose WidgetPresent flag
 * savePrefs has stored.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import nweo.enis.fxmd.R;

public abstract class WidgetPrefs {
    /**
     * These initial values equal the fallback defaults loadPrefs passes to each getter, so a new
     * instance and one loaded without a given key agree.
     */
    public boolean showLabel = true;
    public int signal = 0;
    public boolean twoInOne = false;
    public int alpha = 255;
    public boolean showDescription = false;
    public int style = 0;
    public abstract int getTypeId();

    public abstract int getLayoutId();

    public abstract WidgetLayout getStyle();

    public abstract String getActionName();

    public abstract void updateStatus(Context context, RemoteViews views, int status, int formatSsid, String ssid);

    public boolean loadPrefs(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("WifiWidget", Context.MODE_PRIVATE);
        if (prefs == null) return false;
        String idStr = String.valueOf(widgetId);
        // With no WidgetPresent flag the id was never saved or has been deleted; false is returned
        // and the fields keep their current values.
        if (!prefs.getBoolean("WidgetPresent" + idStr, false)) return false;
        showLabel = prefs.getBoolean("ShowLabel" + idStr, true);
        signal = prefs.getInt("Signal" + idStr, 0);
        alpha = prefs.getInt("Alpha" + idStr, 255);
        showDescription = prefs.getBoolean("ShowDescription" + idStr, false);
        twoInOne = prefs.getBoolean("TwoInOne" + idStr, false);
        style = prefs.getInt("Style" + idStr, 0);
        return true;
    }

    /**
     * Writes all six fields plus WidgetPresent=true through one editor; commit writes them
     * synchronously before returning.
     */
    public void savePrefs(Context context, int widgetId) {
        Log.i("WidgetPrefs", String.format("Storing widget prefs for %s", String.valueOf(widgetId)));
        SharedPreferences prefs = context.getSharedPreferences("WifiWidget", Context.MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        String idStr = String.valueOf(widgetId);
        editor.putBoolean("ShowLabel" + idStr, showLabel);
        editor.putInt("Signal" + idStr, signal);
        editor.putInt("Alpha" + idStr, alpha);
        editor.putBoolean("ShowDescription" + idStr, showDescription);
        editor.putBoolean("TwoInOne" + idStr, twoInOne);
        editor.putBoolean("WidgetPresent" + idStr, true);
        editor.putInt("Style" + idStr, style);

        editor.commit();
    }

    /**
     * Removes every key savePrefs writes for this id, including WidgetPresent, so a later
     * loadPrefs for the id returns false.
     */
    public static void deletePrefs(Context context, int widgetId) {
        Log.i("WidgetPrefs", String.format("Deleting widget prefs for %s", String.valueOf(widgetId)));
        SharedPreferences prefs = context.getSharedPreferences("WifiWidget", Context.MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) return;
        String idStr = String.valueOf(widgetId);
        editor.remove("ShowLabel" + idStr);
        editor.remove("Signal" + idStr);
        editor.remove("Alpha" + idStr);
        editor.remove("ShowDescription" + idStr);
        editor.remove("TwoInOne" + idStr);
        editor.remove("WidgetPresent" + idStr);
        editor.remove("Style" + idStr);

        editor.commit();
    }

    /**
     * Speed is supported by default; only WidgetPrefs1x1 overrides this to return false.
     */
    public boolean supportsSpeed() {
        return true;
    }

    /**
     * Shows the access point speed with "Mbps" units, or "---" when there is no state or the speed
     * is zero or below; for example, speed 54 shows "54".
     */
    public void updateSpeed(Context context, RemoteViews views, APState apState) {
        if (apState != null && apState.speed > 0) {
            views.setTextViewText(R.id.wifi_speed_value, String.valueOf(apState.speed));
        } else {
            views.setTextViewText(R.id.wifi_speed_value, "---");
        }
        views.setTextViewText(R.id.wifi_speed_units, "Mbps");
    }

    /**
     * No-op in the base class; WidgetPrefs3x1 and WidgetPrefs4x1 override it to call updateSpeed.
     */
    public void updateSpeedIfVisible(Context context, RemoteViews views, APState apState) {

    }

    /**
     * Hook for size-specific view changes; only WidgetPrefs1x1 overrides it.
     */
    public void updateExtras(Context mContext, RemoteViews rv) {

    }

    // Placeholder for the DER-encoded public key
    public static final byte[] publicKey = new byte[]{};

    /**
     * Maps type ids 1 to 4 to a new 1x1, 2x1, 3x1 or 4x1 instance with default fields; any other
     * id returns null, so callers must check the result.
     */
    public static WidgetPrefs forType(int typeId) {
        switch (typeId) {
            case 1:
                return new WidgetPrefs1x1();
            case 2:
                return new WidgetPrefs2x1();
            case 3:
                return new WidgetPrefs3x1();
            case 4:
                return new WidgetPrefs4x1();
            default:
                return null;
        }
    }
}
