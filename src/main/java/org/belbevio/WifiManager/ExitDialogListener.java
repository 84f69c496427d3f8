/*
 * Dialog button listener that finishes the activity on any button press, whichever button was
 * pressed.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final WifiControlActivity activity;

    ExitDialogListener(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
