/*
 * Keeps two kinds of preference in step: switching on either 5 GHz option forces the threshold
 * preference to 100, and setting the threshold to any value other than 100 unchecks both 5 GHz
 * options.
 */
package org.belbevio.WifiManager;

import android.preference.Preference;

class BestChoicePreferenceListener implements Preference.OnPreferenceChangeListener {
	final PrefsActivity prefsActivity;

	BestChoicePreferenceListener(PrefsActivity activity) {
		prefsActivity = activity;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, Object newValue) {
		if (preference == prefsActivity.mPrefBestChoose5GHz || preference == prefsActivity.mPrefBestKeep5GHz) {
			if (newValue instanceof Boolean) {
				if ((Boolean) newValue) {
					prefsActivity.mPrefBestWhenBelow.setIntValue(100);
				}
			}
			
		} else if (preference == prefsActivity.mPrefBestWhenBelow) {
			if (newValue instanceof Integer) {
				if ((Integer) newValue != 100) {
					prefsActivity.mPrefBestChoose5GHz.setChecked(false);
					prefsActivity.mPrefBestKeep5GHz.setChecked(false);
				}
			}
			
		}
		// Always accepting lets the new value be stored after the linked preferences were
		// adjusted; switching a 5 GHz option off changes nothing else.
		return true;
	}
}
