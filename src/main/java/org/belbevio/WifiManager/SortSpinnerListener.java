/*
 * Stores the spinner position as the sort setting; when a snapshot exists the list is only
 * re-sorted and redrawn, not rebuilt, and redraw is told not to clear state.
 */
package org.belbevio.WifiManager;

import android.view.View;
import android.widget.AdapterView;

class SortSpinnerListener implements AdapterView.OnItemSelectedListener {
	final ScanViewModeListInteractive interactiveList;

	SortSpinnerListener(ScanViewModeListInteractive interactiveList) {
		this.interactiveList = interactiveList;
	}

	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int position, long id) {
		final AppSettings settings = this.interactiveList.mActivity.getSettings();
		if (settings.listSort != position) {
			settings.listSort = position;
			if (interactiveList.hasNetworkSnapshot()) {
				interactiveList.sortNetworkList();
				interactiveList.redrawNetworkList(false);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
}
