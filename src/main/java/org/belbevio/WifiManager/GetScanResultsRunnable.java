/*
 * Runnable that logs and then asks the activity to fetch scan results after enabling wifi, each
 * time it runs.
 */
package org.belbevio.WifiManager;

class GetScanResultsRunnable implements Runnable {
    final WifiControlActivity activity;

    GetScanResultsRunnable(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        DebugLog.log("WifiControlActivity",
                "mStartupGetResultsTimeTask - getting initial scan results");

        activity.getScanResultsAfterEnabling();
    }
}
