/*
 * Settings for the 4x1 widget, with type id 4 and its own on/off action name. showLabel selects
 * the labelled or unlabelled layout, style selects a 4x1 Holo or Material layout, the status line
 * can hold a formatted SSID, and speed text is always written.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.widget.RemoteViews;

import nweo.enis.fxmd.R;

public class WidgetPrefs4x1 extends WidgetPrefs {
    @Override
    public int getTypeId() {
        return 4;
    }

    @Override
    public String getActionName() {
        return "org.belbevio.WifiManager.ON_OFF_ACTION_4x1";
    }

    @Override
    public int getLayoutId() {
        return showLabel ? R.layout.appwidget_4x1 : R.layout.appwidget_nolabel_4x1;
    }

    @Override
    public WidgetLayout getStyle() {
        // Styles 1, 2, 4 and 5 map to 4x1 layouts; any other value returns null.
        switch (style) {
            case 1:
                return WidgetLayout.Holo_Dark_4x1;
            case 2:
                return WidgetLayout.Holo_Light_4x1;
            case 5:
                return WidgetLayout.Material_Light_4x1;
            case 4:
                return WidgetLayout.Material_Dark_4x1;
        }
        return null;
    }

    @Override
    public void updateStatus(Context context, RemoteViews views, int status, int formatSsid, String ssid) {
        // formatSsid is a string resource id formatted with the SSID and takes priority over status.
        // When both are -1, the text is cleared.
        if (formatSsid != -1 && ssid != null) {
            views.setTextViewText(R.id.wifi_status, context.getString(formatSsid, ssid));
        } else if (status != -1) {
            // Also reached when formatSsid is set but ssid is null; for example, formatSsid set
            // with a null ssid and a status resource shows the status text.
            views.setTextViewText(R.id.wifi_status, context.getString(status));
        } else {
            views.setTextViewText(R.id.wifi_status, "");
        }
    }

    /**
     * Unlike the 3x1 widget, there is no dimension check, so every call writes the speed value and
     * units.
     */
    @Override
    public void updateSpeedIfVisible(Context context, RemoteViews views, APState apState) {
        updateSpeed(context, views, apState);
    }

}
