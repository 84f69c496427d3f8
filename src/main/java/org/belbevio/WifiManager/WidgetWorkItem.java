/*
 * Carries one widget update request across an Intent. writeToIntent stores the request fields as
 * extras under fixed keys, and fromIntent rebuilds an item from those extras, adding the receiving
 * service and its start id. toString lists every field for logging.
 */
package org.belbevio.WifiManager;

import android.app.Service;
import android.content.Intent;

import java.util.Arrays;

class WidgetWorkItem {
    public Service service;
    public int startId;
    public int what;
    public int kind;
    public int rssi;
    public int[] widgetIds;
    public int tetherState;

    /**
     * The service and startId fields are not written here; fromIntent fills them from its own
     * arguments instead.
     */
    public void writeToIntent(Intent intent, int what) {
        intent.putExtra("what", what);
        intent.putExtra("wifiWidgetKind", kind);
        intent.putExtra("rssi", rssi);
        intent.putExtra("widgetIds", widgetIds);
        intent.putExtra("tetherState", tetherState);
    }

    public static WidgetWorkItem fromIntent(Intent intent, Service service, int startId) {
        WidgetWorkItem work = new WidgetWorkItem();
        work.service = service;
        work.startId = startId;
        work.what = intent.getIntExtra("what", 0);
        work.kind = intent.getIntExtra("wifiWidgetKind", 0);
        work.rssi = intent.getIntExtra("rssi", 0);
        work.widgetIds = intent.getIntArrayExtra("widgetIds");
        // A missing tetherState extra reads as -1, which makes the tether update query the state,
        // while other missing ints read as 0 and missing ids read as null.
        work.tetherState = intent.getIntExtra("tetherState", -1);
        return work;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());

        sb.append(", service = ").append(service);
        sb.append(", startId = ").append(startId);
        sb.append(", what = ").append(what);
        sb.append(", kind = ").append(kind);
        sb.append(", rssi = ").append(rssi);
        sb.append(", widgetIds = ").append(Arrays.toString(widgetIds));
        sb.append(", tetherState = ").append(tetherState);

        return sb.toString();
    }
}
