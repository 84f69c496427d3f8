/*
 * Click listener that passes any click on its view to the config activity's createWidget().
 */
package org.belbevio.WifiManager;

import android.view.View;

class CreateButtonListener1x1 implements android.view.View.OnClickListener {
	final WifiWidgetConfigActivity activity;

	CreateButtonListener1x1(WifiWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.createWidget();
	}
}
