/*
 * Handles an ApFilter outcome for the config activity: bad opens ZBillingActivityV3 from the given
 * context and finishes the config activity, while good does nothing.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.Intent;

class ConfigBillingCallback implements ApFilter {
	final ApStateWidgetConfigActivity activity;
	final Context context;
	
	ConfigBillingCallback(
			ApStateWidgetConfigActivity activity,
			Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void good() {
	}

	@Override
	public void bad() {
		Intent intent = new Intent(context, ZBillingActivityV3.class);
		context.startActivity(intent);
		activity.finish();
	}
};
