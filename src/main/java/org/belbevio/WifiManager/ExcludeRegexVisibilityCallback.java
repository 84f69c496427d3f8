package org.belbevio.WifiManager;

import android.content.Intent;
import android.preference.PreferenceScreen;

/**
 * Billing callback that either opens the regex exclusion dialog or removes its preference from the
 * screen.
 */
class ExcludeRegexVisibilityCallback implements ApFilter {
	final PrefsActivity prefsActivity;
	final Intent intent;
	final ExcludeByRegexPreference regexPreference;

	ExcludeRegexVisibilityCallback(PrefsActivity activity, Intent intent, ExcludeByRegexPreference preference) {
		prefsActivity = activity;
		this.intent = intent;
		regexPreference = preference;
	}

	@Override
	public void good() {
		// Open the dialog right away when the intent asks for it
		if (intent != null && intent.getBooleanExtra("ShowExcludeByRegEx", false)) {
			regexPreference.showDialog(null); 
		}
	}

	@Override
	public void bad() {
		// Feature not available: hide the preference
		PreferenceScreen screen = prefsActivity.getPreferenceScreen();
		if (screen != null) {
			screen.removePreference(regexPreference);
		}
	}
}
