/*
 * Binds a checkbox preference to whether a widget component is enabled in the package manager. The
 * constructor copies the component state into the checkbox and registers itself as its listener;
 * each later toggle writes the new state back and shows a restart notice.
 */
package org.belbevio.WifiManager;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import nweo.enis.fxmd.R;

class WidgetEnablePreferenceListener implements Preference.OnPreferenceChangeListener {
	PreferenceActivity activity;
	ComponentName componentName;
	PackageManager packageManager;
	CheckBoxPreference checkBoxPreference;

	WidgetEnablePreferenceListener(PreferenceActivity activity, String prefKey, Class widgetClass) {
		this.activity = activity;
		packageManager = activity.getApplicationContext().getPackageManager();
		componentName = new ComponentName(activity, widgetClass);
		
		int state = packageManager.getComponentEnabledSetting(componentName);
		// Default counts as enabled, so an untouched component shows checked; any other state,
		// such as disabled, shows unchecked.
		boolean enable = (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
				|| state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
		// The key must name a CheckBoxPreference already added to the activity, or this cast or
		// the next call fails.
		checkBoxPreference = ((CheckBoxPreference)this.activity.findPreference(prefKey));
		checkBoxPreference.setChecked(enable);
		checkBoxPreference.setOnPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int state = (Boolean)newValue ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		
		// DONT_KILL_APP keeps the running app alive while the component state changes; returning
		// true lets the checkbox keep its new value.
		packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
		Toast.makeText(activity, R.string.pref_widget_restart, Toast.LENGTH_LONG).show();
		return true;
	}
}
