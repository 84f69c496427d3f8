/*
 * Main-thread handler callback that shows a text toast for MSG_TOAST, or an address-switch toast
 * for MSG_IP_ADDRESS, through the update thread's singleton.
 */
package org.belbevio.WifiManager;

import android.os.Handler;
import android.os.Message;

final class ToastMessageCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WifiWidgetUpdateThread.MSG_TOAST) {
            WifiWidgetUpdateThread.instance.showToast((String) msg.obj);
            return true;
        }
        if (msg.what == WifiWidgetUpdateThread.MSG_IP_ADDRESS) {
            WifiWidgetUpdateThread.instance.showSwitchToast((IPAddress) msg.obj);
        }
        // Returning false lets the Handler's own handleMessage run as well, for the address
        // message and any other code.
        return false;
    }
}
