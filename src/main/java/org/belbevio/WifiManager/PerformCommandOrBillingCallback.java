/*
 * ApFilter callback bound to one list item: good() runs the list command for that item at its
 * position, while bad() opens the billing activity from the stored context instead.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.Intent;

class PerformCommandOrBillingCallback implements ApFilter {
	final ScanViewModeList viewModeList;
	final APList.Item item;
	final int position;
	final Context context;

	PerformCommandOrBillingCallback(ScanViewModeList viewModeList, APList.Item item, int position, Context context) {
		this.viewModeList = viewModeList;
		this.item = item;
		this.position = position;
		this.context = context;
	}

	@Override
	public void good() {
		viewModeList.performListCommand(this.item, this.position);
	}

	@Override
	public void bad() {
		Intent iabv3Intent = new Intent(context, ZBillingActivityV3.class);
		context.startActivity(iabv3Intent);
	}
}
