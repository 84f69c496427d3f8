/*
 * Wraps the activity's platform action bar so callers can turn on the Up affordance and recognise
 * the home item's menu id.
 */
package org.belbevio.WifiManager.actionbar;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HoneycombActionBarHelper extends ActionBarHelper {
	Activity activity;
	ActionBar actionBar;

	HoneycombActionBarHelper(Activity activity) {
		this.activity = activity;
		this.actionBar = this.activity.getActionBar();
	}

	@Override
	public void enableHomeUp() {
		// The action bar captured in the constructor can be null; in that case Up is simply not
		// enabled.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean isHomeItem(int itemId) {
    	if (itemId == android.R.id.home) {
    		return true;
    	}
    	return false;
	}
}
