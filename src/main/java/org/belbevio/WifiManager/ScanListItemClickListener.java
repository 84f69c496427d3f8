/*
 * Forwards a list row click to the view mode with the clicked view and position; the parent and
 * row id are dropped.
 */
package org.belbevio.WifiManager;

import android.view.View;
import android.widget.AdapterView;

class ScanListItemClickListener implements AdapterView.OnItemClickListener {
	final ScanViewModeList viewModeList;
	
	ScanListItemClickListener(ScanViewModeList viewModeList) {
		this.viewModeList = viewModeList;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long item_id) {
		viewModeList.onScanListItemClick(view, position);
	}
}
