package org.belbevio.WifiManager;

import android.preference.Preference;

/**
 * Shows the chosen ringtone in the summary of the ringtone preference, and unticks the sound
 * toggle when no ringtone is chosen.
 */
class RingtoneChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefsActivity prefsActivity;

	RingtoneChangeListener(PrefsActivity activity) {
		prefsActivity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		prefsActivity.updateRingtone(newValue);
		// Never refuses, so the preference always stores the new value.
		return true;
	}
}
