/*
 * Pre-Honeycomb fallback: preferences are saved with the blocking commit(), and menu invalidation
 * does nothing.
 */
package org.belbevio.WifiManager.util;

import android.app.Activity;
import android.content.SharedPreferences;

class CompatUtil_api4 extends CompatUtil {
	@Override
	public void sharedPrefs_apply(SharedPreferences.Editor editor) {
		// commit()'s boolean success result is discarded.
		editor.commit();
	}

	@Override
	public void activity_invalidateOptionsMenu(Activity activity) {
	}
}
