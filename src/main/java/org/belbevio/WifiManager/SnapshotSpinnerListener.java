/*
 * Stores the spinner position as the list kind setting and, when a snapshot exists, rebuilds the
 * list, sorts it and redraws it in that order without clearing state.
 */
package org.belbevio.WifiManager;

import android.view.View;
import android.widget.AdapterView;

class SnapshotSpinnerListener implements AdapterView.OnItemSelectedListener {
	final ScanViewModeListInteractive interactiveList;

	SnapshotSpinnerListener(ScanViewModeListInteractive interactiveList) {
		this.interactiveList = interactiveList;
	}

	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int position, long id) {
		final AppSettings settings = interactiveList.mActivity.getSettings();
		// A selection equal to the stored value, such as the one a Spinner reports when first laid
		// out, does no work.
		if (settings.listKind != position) {
			settings.listKind = position;
			if (interactiveList.hasNetworkSnapshot()) {
				interactiveList.extractNetworkList();
				interactiveList.sortNetworkList();
				interactiveList.redrawNetworkList(false);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
}
