/*
 * Widget command that, when executed, queues a tether toggle message on the widget update thread
 * using its stored context.
 */
package org.belbevio.WifiManager;

import android.content.Context;

class ToggleTetherCommand implements WidgetCommand {
    final WidgetUpdateReceiver receiver;
    final Context context;

    ToggleTetherCommand(WidgetUpdateReceiver _receiver, Context _context) {
        receiver = _receiver;
        context = _context;
    }

    @Override
    public void execute() {
        WifiWidgetUpdateThread.toggleTether(context);
    }
}
