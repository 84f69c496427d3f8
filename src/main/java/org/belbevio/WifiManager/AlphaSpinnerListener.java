/*
 * Enables the config activity's alpha control for any spinner choice except the one at position 0;
 * when nothing is selected the control is left as it is.
 */
package org.belbevio.WifiManager;

import android.view.View;
import android.widget.AdapterView;

class AlphaSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ApStateWidgetConfigActivity activity;
    
    AlphaSpinnerListener(ApStateWidgetConfigActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
        activity.mAlphaController.setEnabled(position != 0);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
