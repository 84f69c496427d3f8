/*
 * Picks an action bar helper by platform level; below Honeycomb create returns null, so callers
 * must null-check the result.
 */
package org.belbevio.WifiManager.actionbar;

import android.app.Activity;
import android.os.Build;

public abstract class ActionBarHelper {
	public static ActionBarHelper create(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new HoneycombActionBarHelper(activity);
		}
		return null;
	}

	public abstract void enableHomeUp();
	public abstract boolean isHomeItem(int itemId);
}
