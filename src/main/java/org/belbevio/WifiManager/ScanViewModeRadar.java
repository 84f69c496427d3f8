/*
 * Shows scan results on a ScanRadarView instead of a list, forwarding each ScanViewMode call to
 * that view, mostly as a repaint. The snapshot's radar layout is reset when the mode starts and
 * whenever settings change, so stale placement is discarded. No context menu is offered: the menu
 * hook adds nothing, and item selection returns false.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import nweo.enis.fxmd.R;

public class ScanViewModeRadar extends ScanViewMode {
	// Our views
	private ScanRadarView mRadarView;
	
	
	@Override
	public void initialize(
    		WifiControlActivity activity, 
    		View topView,
    		APList snapshot) {
		super.initialize(activity, topView, snapshot);
		
		mRadarView = (ScanRadarView) topView.findViewById(R.id.scan_radar_view);
		
		activity.findViewById(R.id.button_radar_help).setOnClickListener(new RadarHelpClickListener(this));
		
		// The snapshot may be null at start, in which case there is no layout to reset.
		if (snapshot != null) {
			snapshot.resetRadarLayout();
		}
	}

	@Override
	public void setSettings(AppSettings settings, APList apList) {
		if (apList != null) {
			apList.resetRadarLayout();
		}
		mRadarView.setSettings(settings);
	}
	
	@Override
	public void showEmptyNetworkList() {
		mRadarView.invalidate();
	}

	@Override
	public void redrawNetworkList(boolean reSort) {
		mRadarView.invalidate();
	}

	@Override
	public void updateNetworkList(APStateWatcher watcher, APList snapshot) {
		// The state and snapshot are handed over before invalidate so the next draw uses them.
		mRadarView.setNetworkInformation(watcher.getState(), snapshot);
		mRadarView.invalidate();
	}
	
	@Override
	public void onUpdateWifiState(Context context, APState state) {
		mRadarView.updateWifiState(state);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

}
