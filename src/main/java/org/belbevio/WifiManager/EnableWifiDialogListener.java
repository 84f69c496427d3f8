/*
 * Dialog button listener that logs, posts the activity's enable-wifi task to the activity's task
 * handler, then cancels the dialog.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class EnableWifiDialogListener implements DialogInterface.OnClickListener {
    final WifiControlActivity activity;

    EnableWifiDialogListener(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DebugLog.log("WifiControlActivity", "About to enable WiFi");

        // The task runs later on the handler's thread, not inside this click callback.
        activity.mTaskHandler.post(activity.mEnableWifiTask);
        dialog.cancel();
    }
}
