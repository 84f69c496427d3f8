/*
 * Adds list-kind and list-sort spinners to the list mode. After the base setup, each spinner is
 * set to the saved listKind or listSort value, used as a spinner position, and only then given a
 * listener that receives this mode.
 */
package org.belbevio.WifiManager;

import android.view.View;
import android.widget.Spinner;

import nweo.enis.fxmd.R;

public class ScanViewModeListInteractive extends ScanViewModeList {
	// Spinners
	private Spinner mSpinnerWifiListKind;
	private Spinner mSpinnerWifiListSort;

	@Override
	public void initialize(
    		WifiControlActivity activity, 
    		View topView,
    		APList snapshot) {
		super.initialize(activity, topView, snapshot);

		/*
		 * Settings
		 */
    	AppSettings settings = mActivity.getSettings();
    	
		/*
		 * Set up the "list kind" and "list sort" spinners
		 */
		mSpinnerWifiListKind = (Spinner) activity.findViewById(R.id.wifi_list_kind_spinner);
		mSpinnerWifiListKind.setSelection(settings.listKind);
		mSpinnerWifiListKind.setOnItemSelectedListener(new SnapshotSpinnerListener(this));
		
		mSpinnerWifiListSort = (Spinner) activity.findViewById(R.id.wifi_list_sort_spinner);
		mSpinnerWifiListSort.setSelection(settings.listSort);
		mSpinnerWifiListSort.setOnItemSelectedListener(new SortSpinnerListener(this));
	}

}
