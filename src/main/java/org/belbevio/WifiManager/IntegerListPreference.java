package org.belbevio.WifiManager;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose entry values are decimal integers, stored as an int (AppSettings reads
 * them with getInt); the change listener gets the new value as an Integer.
 */
public class IntegerListPreference extends ListPreference {

	public IntegerListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets, stores and announces the value, like setValue.
	 */
	public void setIntValue(int value) {
		setValue(String.valueOf(value));
	}

	/**
	 * The label of the current value, or null when the value has none.
	 */
	public CharSequence getEntrySummary() {
		return getEntry();
	}

	@Override
	protected boolean callChangeListener(Object newValue) {
		// ListPreference passes the String entry value. Here it becomes an Integer, and a
		// non-numeric entry value throws NumberFormatException.
		return super.callChangeListener(newValue instanceof String ? Integer.valueOf((String) newValue) : newValue);
	}

	@Override
	protected boolean persistString(String value) {
		// Every entry value must parse as an int, or storing it throws.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// Without a stored key, the given default is returned, so the XML default applies instead
		// of 0.
		if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		return String.valueOf(getPersistedInt(0));
	}
}
