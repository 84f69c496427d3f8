/*
 * Click handler that asks the owning activity to show the radar help dialog.
 */
package org.belbevio.WifiManager;

import android.view.View;

class RadarHelpClickListener implements View.OnClickListener {
	final ScanViewModeRadar radarView;

	RadarHelpClickListener(ScanViewModeRadar radarView) {
		this.radarView = radarView;
	}

	@Override
	public void onClick(View v) {
		radarView.mActivity.showDialogRadarHelp();
	}
}
