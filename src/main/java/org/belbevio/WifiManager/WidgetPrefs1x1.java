/*
 * Settings for the 1x1 widget, with type id 1 and its own on/off action name. It is the only size
 * whose layout and style also depend on twoInOne. It writes no status text and reports no speed
 * support.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.widget.RemoteViews;

import nweo.enis.fxmd.R;

public class WidgetPrefs1x1 extends WidgetPrefs {
    @Override
    public int getTypeId() {
        return 1;
    }

    @Override
    public String getActionName() {
        return "org.belbevio.WifiManager.ON_OFF_ACTION_1x1";
    }

    /**
     * Picks one of four layouts from two flags: twoInOne chooses the 2in1 family, and showLabel
     * chooses the labelled or unlabelled layout within it.
     */
    @Override
    public int getLayoutId() {
        if (twoInOne)
            return showLabel ? R.layout.appwidget_1x1_2in1 : R.layout.appwidget_nolabel_1x1_2in1;
        else
            return showLabel ? R.layout.appwidget_1x1 : R.layout.appwidget_nolabel_1x1;
    }

    /**
     * Styles 1, 2, 4 and 5 map to a Holo or Material layout, the 2in1 variant when twoInOne is
     * set; for example, style 4 with twoInOne gives Material_Dark_1x1_2in1. Style 0, 3 or any
     * other value returns null.
     */
    @Override
    public WidgetLayout getStyle() {
        switch (style) {
            case 1:
                return (twoInOne ? WidgetLayout.Holo_Dark_1x1_2in1 : WidgetLayout.Holo_Dark_1x1);
            case 2:
                return (twoInOne ? WidgetLayout.Holo_Light_1x1_2in1 : WidgetLayout.Holo_Light_1x1);
            case 5:
                return (twoInOne ? WidgetLayout.Material_Light_1x1_2in1 : WidgetLayout.Material_Light_1x1);
            case 4:
                return (twoInOne ? WidgetLayout.Material_Dark_1x1_2in1 : WidgetLayout.Material_Dark_1x1);
        }
        return null;
    }

    @Override
    public void updateStatus(Context context, RemoteViews views, int status, int formatSsid, String ssid) {
    }

    @Override
    public boolean supportsSpeed() {
        return false;
    }

    /**
     * Style 3, which getStyle maps to null, is shown here by switching the wifi icon to the blue
     * selector drawable.
     */
    @Override
    public void updateExtras(Context context, RemoteViews views) {
        if (style == 3)
            views.setImageViewResource(R.id.wifi_icon, R.drawable.blue_wifi_icon_selector);
    }
}
