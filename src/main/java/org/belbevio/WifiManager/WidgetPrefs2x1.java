/*
 * Settings for the 2x1 widget, with type id 2 and its own on/off action name. showLabel selects
 * the labelled or unlabelled layout, style selects a 2x1 Holo or Material layout, and the status
 * line shows either a string resource or the SSID.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.widget.RemoteViews;

import nweo.enis.fxmd.R;

public class WidgetPrefs2x1 extends WidgetPrefs {
    @Override
    public int getTypeId() {
        return 2;
    }

    @Override
    public String getActionName() {
        return "org.belbevio.WifiManager.ON_OFF_ACTION_2x1";
    }

    @Override
    public int getLayoutId() {
        return showLabel ? R.layout.appwidget_2x1 : R.layout.appwidget_nolabel_2x1;
    }

    @Override
    public WidgetLayout getStyle() {
        // Uses the same style codes as the other sizes, 1, 2, 4 and 5; any other value, including
        // 0 and 3, returns null.
        switch (style) {
            case 1:
                return WidgetLayout.Holo_Dark_2x1;
            case 2:
                return WidgetLayout.Holo_Light_2x1;
            case 5:
                return WidgetLayout.Material_Light_2x1;
            case 4:
                return WidgetLayout.Material_Dark_2x1;
        }
        return null;
    }

    @Override
    public void updateStatus(Context context, RemoteViews views, int status, int formatSsid, String ssid) {
        // A status of -1 clears the text. The connected string is replaced by the raw SSID when
        // one is given; otherwise the status string resource is shown, and formatSsid is never
        // used.
        if (status != -1) {
            if (status == R.string.widget_connected && ssid != null) {
                views.setTextViewText(R.id.wifi_status, ssid);
            } else {
                views.setTextViewText(R.id.wifi_status, context.getString(status));
            }
        } else {
            views.setTextViewText(R.id.wifi_status, "");
        }
    }
}
