package org.belbevio.WifiManager;

/**
 * Reposts itself every autoInterval seconds for as long as startNextAutoScan returns true.
 */
class AutoScanRunnable implements Runnable {
    final WifiControlActivity activity;

    AutoScanRunnable(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        if (activity.startNextAutoScan()) {
            // The interval is in seconds and postDelayed takes milliseconds; for example, 5 gives
            // 5000.
            activity.mTaskHandler.postDelayed(this, activity.mSettings.autoInterval * 1000);
        }
    }
}
