/*
 * Runnable that starts a scan on the activity, passing false, each time it runs.
 */
package org.belbevio.WifiManager;

class ScanRunnable implements Runnable {
    final WifiControlActivity activity;

    ScanRunnable(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        activity.startScan(false);
    }
}
