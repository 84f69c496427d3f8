/*
 * Clicking the attached view makes the tether widget config activity build its widget through
 * createWidget.
 */
package org.belbevio.WifiManager;

import android.view.View;

class WidgetConfigClickListener implements View.OnClickListener {
	final WifiTetherWidgetConfigActivity activity;
	
	WidgetConfigClickListener(WifiTetherWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.createWidget();
	}
}
