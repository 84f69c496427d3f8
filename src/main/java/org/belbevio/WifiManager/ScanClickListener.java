/*
 * Click listener that starts a scan on the activity, passing true, for every click.
 */
package org.belbevio.WifiManager;

import android.view.View;

class ScanClickListener implements View.OnClickListener {
    final WifiControlActivity activity;

    ScanClickListener(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View view) {
        activity.startScan(true);
    }
}
