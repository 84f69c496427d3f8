/*
 * Settings for the 3x1 widget, with type id 3 and its own on/off action name. showLabel selects
 * the labelled or unlabelled layout, style selects a 3x1 Holo or Material layout, and the status
 * line can hold a formatted SSID. Speed text is written only when the widget_3x1_speed dimension
 * is nonzero.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.widget.RemoteViews;

import nweo.enis.fxmd.R;

public class WidgetPrefs3x1 extends WidgetPrefs {
    @Override
    public int getTypeId() {
        return 3;
    }

    @Override
    public String getActionName() {
        return "org.belbevio.WifiManager.ON_OFF_ACTION_3x1";
    }

    @Override
    public int getLayoutId() {
        return showLabel ? R.layout.appwidget_3x1 : R.layout.appwidget_nolabel_3x1;
    }

    @Override
    public WidgetLayout getStyle() {
        // Styles 1, 2, 4 and 5 map to 3x1 layouts; any other value returns null.
        switch (style) {
            case 1:
                return WidgetLayout.Holo_Dark_3x1;
            case 2:
                return WidgetLayout.Holo_Light_3x1;
            case 5:
                return WidgetLayout.Material_Light_3x1;
            case 4:
                return WidgetLayout.Material_Dark_3x1;
        }
        return null;
    }

    @Override
    public void updateStatus(Context context, RemoteViews views, int status, int formatSsid, String ssid) {
        // Here formatSsid is a string resource id formatted with the SSID, and it takes priority over
        // status. When both are -1, the text is cleared.
        if (formatSsid != -1 && ssid != null) {
            views.setTextViewText(R.id.wifi_status, context.getString(formatSsid, ssid));
        } else if (status != -1) {
            // Also reached when formatSsid is set but ssid is null, so a missing SSID falls back
            // to the plain status text.
            views.setTextViewText(R.id.wifi_status, context.getString(status));
        } else {
            views.setTextViewText(R.id.wifi_status, "");
        }
    }

    /**
     * Speed is written only if the widget_3x1_speed dimension is nonzero in the current resource
     * configuration; at 0 pixels nothing is set and any earlier speed text stays as it was.
     */
    @Override
    public void updateSpeedIfVisible(Context context, RemoteViews views, APState apState) {
        int speedSize = context.getResources().getDimensionPixelSize(R.dimen.widget_3x1_speed);
        if (speedSize != 0) {
            updateSpeed(context, views, apState);
        }
    }
}
