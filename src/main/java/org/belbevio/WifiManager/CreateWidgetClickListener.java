/*
 * Forwards a click to the config activity's createWidget, ignoring which view was clicked.
 */
package org.belbevio.WifiManager;

import android.view.View;

class CreateWidgetClickListener implements View.OnClickListener {
	final ApStateWidgetConfigActivity activity;
	
	CreateWidgetClickListener(
			ApStateWidgetConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.createWidget();
	}
}
