/*
 * Runnable that logs and then tells the activity that startup is complete, passing true, each time
 * it runs.
 */
package org.belbevio.WifiManager;

class InitiateScanRunnable implements Runnable {
    final WifiControlActivity activity;

    InitiateScanRunnable(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        DebugLog.log("WifiControlActivity", "mStartupInitiateScanTimeTask - initiating a scan");

        activity.startupIsComplete(true);
    }
}
