/*
 * Widget command that, when executed, queues a wifi toggle message on the widget update thread
 * using its stored context.
 */
package org.belbevio.WifiManager;

import android.content.Context;

class EnableWifiCommand implements WidgetCommand {
    final WidgetUpdateReceiver receiver;
    final Context context;

    EnableWifiCommand(WidgetUpdateReceiver _receiver, Context _context) {
        receiver = _receiver;
        context = _context;
    }

    @Override
    public void execute() {
        WifiWidgetUpdateThread.toggleWifi(context);
    }
}
