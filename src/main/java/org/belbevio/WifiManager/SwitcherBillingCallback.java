/*
 * Handles an ApFilter outcome for the switcher activity: bad opens ZBillingActivityV3 from the
 * given context and finishes the switcher, while good does nothing.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.Intent;

class SwitcherBillingCallback implements ApFilter {
	final ApStateWidgetSwitcherActivity activity;
	final Context context;
	
	SwitcherBillingCallback(
			ApStateWidgetSwitcherActivity activity,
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
