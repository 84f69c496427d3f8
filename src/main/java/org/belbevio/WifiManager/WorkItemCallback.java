package org.belbevio.WifiManager;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the update thread and passes each message to the singleton's handleWorkItem.
 */
final class WorkItemCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        // The instance is created before any message is posted to this handler
        WifiWidgetUpdateThread.instance.handleWorkItem(msg.what, (WidgetWorkItem) msg.obj);
        return true;
    }
}
