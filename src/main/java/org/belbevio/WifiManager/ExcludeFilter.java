package org.belbevio.WifiManager;

import java.util.regex.Pattern;

/**
 * Hides networks excluded in their advanced options or by the exclusion regex, and counts them
 * for the "N excluded" footer.
 */
class ExcludeFilter {
	/** Cleared when the user asks to see the excluded networks too. */
	boolean enabled = true;
	/** Set after every scan; the regex results are worked out afresh on every match anyway. */
	boolean dirty;
	/** Networks hidden since the last loadSettings. */
	int count;

	private Pattern mRegex;

	void loadSettings(AppSettings settings) {
		mRegex = settings.excludeRegex;
		count = 0;
	}

	/**
	 * Returns true when the item is to be shown.
	 */
	boolean matches(APList.Item item) {
		// The regex flag is set on every item, even when the filter is disabled, so excluded items
		// can still be marked. find() matches anywhere in the SSID.
		item.excludedByRegEx = mRegex != null && mRegex.matcher(item.ssid).find();
		if (!enabled || !(item.advanced != null && item.advanced.excluded || item.excludedByRegEx)) {
			return true;
		}
		// Counts only items actually hidden. The count grows across scans until loadSettings
		// resets it.
		count++;
		return false;
	}
}
