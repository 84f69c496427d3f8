/*
 * Runnable that calls the activity's enableWifi method each time it runs.
 */
package org.belbevio.WifiManager;

class EnableWifiRunnable implements Runnable {
    final WifiControlActivity activity;

    EnableWifiRunnable(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        activity.enableWifi();
    }
}
