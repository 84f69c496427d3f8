/*
 * Handles picks in the tether widget config activity's style spinner. A non-premium user who picks
 * the purchase promo entry is sent to ZBillingActivityV3 and the config screen closes; any other
 * pick sets whether the label checkbox is enabled.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final WifiTetherWidgetConfigActivity activity;
	
	SpinnerSelectionListener(WifiTetherWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (!activity.mIsPremium && activity.mSpinnerStyle.isPurchasePromoItem(position)) {
			Context context = parent.getContext();
			Intent intent = new Intent(context, ZBillingActivityV3.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			int style = activity.mSpinnerStyle.getValueAt(position);
			// Only style values 0 and 3 allow the label option.
			activity.mCheckLabel.setEnabled(style == 0 ||
					style == 3);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
