/*
 * Reacts to style spinner picks in the widget config activity. A non-premium user choosing the
 * purchase promo item is sent to ZBillingActivityV3 and the config activity finishes; any other
 * pick updates the label checkbox.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class StyleSpinnerListener implements AdapterView.OnItemSelectedListener {
	final WifiWidgetConfigActivity activity;

	StyleSpinnerListener(WifiWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (!activity.mIsPremium && activity.mSpinnerStyle.isPurchasePromoItem(position)) {
			Context context = parent.getContext();
			Intent intent = new Intent(context, ZBillingActivityV3.class);
			activity.startActivity(intent);
			activity.finish();
		} else {
			int value = activity.mSpinnerStyle.getValueAt(position);
			// Only style values 0 and 3 enable the label checkbox; for example, value 1 disables
			// it and value 3 enables it.
			activity.mCheckLabel.setEnabled(value == 0 || value == 3);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
