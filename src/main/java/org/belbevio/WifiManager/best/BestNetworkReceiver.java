/*
 * Forwards every non-null broadcast to the shared BestNetworkSwitcher singleton, which acts on the
 * intent's action.
 */
package org.belbevio.WifiManager.best;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BestNetworkReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			BestNetworkSwitcher
				.getInstance(context)
				.handleEvent(intent);
		}
	}
}
