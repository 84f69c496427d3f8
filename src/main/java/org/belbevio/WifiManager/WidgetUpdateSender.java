/*
 * Builds a WidgetWorkItem for each kind of widget refresh, writes it with a message id into an
 * Intent, and starts WidgetUpdateService with that intent. Fields a request does not set keep
 * their Java defaults, zero or null, when written to the intent, so the receiver sees them as
 * such.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.Intent;

public class WidgetUpdateSender {
    public static void sendRssiUpdate(Context context, int rssi) {
        WidgetWorkItem workItem = new WidgetWorkItem();
        workItem.rssi = rssi;
        startUpdate(context, workItem, WifiWidgetUpdateThread.MSG_UPDATE_RSSI);
    }

    public static void sendUpdate(Context context, int[] widgetIds, int kind) {
        WidgetWorkItem workItem = new WidgetWorkItem();
        workItem.widgetIds = widgetIds;
        workItem.kind = kind;
        startUpdate(context, workItem, WifiWidgetUpdateThread.MSG_UPDATE_WIFI);
    }

    public static void sendUpdate(Context context, int[] widgetIds) {
        WidgetWorkItem workItem = new WidgetWorkItem();
        workItem.widgetIds = widgetIds;
        startUpdate(context, workItem, WifiWidgetUpdateThread.MSG_UPDATE_AP_STATE);
    }

    public static void updateTetherWidgets(Context context, int[] widgetIds) {
        WidgetWorkItem workItem = new WidgetWorkItem();
        workItem.widgetIds = widgetIds;
        // The value -1 makes the update thread query the current tether state itself rather than
        // use a value from a broadcast.
        workItem.tetherState = -1;
        startUpdate(context, workItem, WifiWidgetUpdateThread.MSG_UPDATE_TETHER);
    }

    public static void sendTetherStateUpdate(Context context, int tetherState) {
        WidgetWorkItem workItem = new WidgetWorkItem();
        workItem.tetherState = tetherState;
        startUpdate(context, workItem, WifiWidgetUpdateThread.MSG_UPDATE_TETHER_STATE);
    }

    /**
     * Bypasses the service: it only sets a flag that the update thread reads and clears during a
     * later RSSI update.
     */
    public static void requestReenableNetworks() {
        WifiWidgetUpdateThread.requestReenableNetworks();
    }

    /**
     * Every public sender funnels through here, so the intent layout is defined in one place,
     * WidgetWorkItem.writeToIntent.
     */
    private static void startUpdate(Context context, WidgetWorkItem workItem, int messageId) {
        Intent intent = new Intent(context, WidgetUpdateService.class);
        workItem.writeToIntent(intent, messageId);

        // Each request is a separate service start; the message id travels in the intent's "what"
        // extra.
        context.startService(intent);
    }
}
