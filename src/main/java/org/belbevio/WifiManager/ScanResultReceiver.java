/*
 * Broadcast receiver that logs each incoming intent's action and then hands the whole intent to
 * the activity's onScanResults method.
 */
package org.belbevio.WifiManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ScanResultReceiver extends BroadcastReceiver {
    final WifiControlActivity activity;

    ScanResultReceiver(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("WifiControlActivity", "()() ScanResultReceiver: " + intent.getAction());
        activity.onScanResults(intent);
    }
}
