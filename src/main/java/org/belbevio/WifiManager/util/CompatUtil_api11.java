/*
 * Implementation for Honeycomb and newer: each method simply delegates to the platform method of
 * the same purpose.
 */
package org.belbevio.WifiManager.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class CompatUtil_api11 extends CompatUtil {
	@Override
	public void sharedPrefs_apply(SharedPreferences.Editor editor) {
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();
	}

	@Override
	public void activity_invalidateOptionsMenu(Activity activity) {
		activity.invalidateOptionsMenu();
	}
}
