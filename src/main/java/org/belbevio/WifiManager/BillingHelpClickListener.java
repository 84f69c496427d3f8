/*
 * Dialog button handler that, whichever button id it gets, asks the billing activity to open the
 * billing help URL string resource through startWebActivity.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

import nweo.enis.fxmd.R;

class BillingHelpClickListener implements DialogInterface.OnClickListener {
	final ZBillingActivityV3 activity;

	BillingHelpClickListener(ZBillingActivityV3 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.startWebActivity(R.string.billing_help_url);
	}
}
