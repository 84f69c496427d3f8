/*
 * Click listener that forwards every click on its view to the activity's toggleAutoScan method.
 */
package org.belbevio.WifiManager;

import android.view.View;

class AutoScanToggleListener implements View.OnClickListener {
    final WifiControlActivity activity;

    AutoScanToggleListener(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleAutoScan();
    }
}
