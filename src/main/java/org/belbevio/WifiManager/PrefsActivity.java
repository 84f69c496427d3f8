/*
 * Shows the app's settings screen, backed by the shared preferences file
 * "org.belbevio.WifiControl.Prefs" and built from an XML resource. onCreate picks a theme, keeps
 * references to the preferences it updates later, attaches change listeners for the ringtone,
 * best-network and widget options, and removes entries the device or billing state cannot offer.
 * Between onResume and onPause the activity listens for preference changes and rewrites list
 * summaries. When the activity finishes, BestNetworkSwitcher applies its enabled state.
 */
package org.belbevio.WifiManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.MenuItem;

import nweo.enis.fxmd.R;
import org.belbevio.WifiManager.actionbar.ActionBarHelper;
import org.belbevio.WifiManager.best.BestNetworkSwitcher;

public class PrefsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Name of an intent extra; the launching intent is passed on in onCreate to
     * ExcludeRegexVisibilityCallback.
     */
    public static final String EXTRA_SHOW_EXCLUDE_BY_REGEX = "ShowExcludeByRegEx";

    ActionBarHelper mActionBar;

    IntegerListPreference mPrefControlSignal;
    IntegerListPreference mPrefAutoInterval;
    IntegerListPreference mPrefTheme;
    IntegerListPreference mPref24GHzChannels;
    IntegerListPreference mPref5GHzChannels;
    CheckBoxPreference mPrefPlaySoundOpenNetworksOnOff;
    RingtonePreference mPrefPlaySoundOpenNetworksRingtone;
    CheckBoxPreference mPrefVibrateOpenNetworksOnOff;
    CheckBoxPreference mPrefBestNetwork;
    IntegerListPreference mPrefBestWhenBelow;
    CheckBoxPreference mPrefBestChoose5GHz;
    CheckBoxPreference mPrefBestKeep5GHz;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getSharedPreferences("org.belbevio.WifiControl.Prefs", MODE_PRIVATE).getInt("managerThemeNew", 0) == 0) {
            setTheme(R.style.ThemeCompat_DialogWhenLarge_Light);
        }
        super.onCreate(savedInstanceState);

        PreferenceManager pm = getPreferenceManager();

        // This must run before addPreferencesFromResource, so the inflated preferences read and
        // write this named file instead of the default preferences file.
        pm.setSharedPreferencesName("org.belbevio.WifiControl.Prefs");
        addPreferencesFromResource(R.xml.prefs);

        mActionBar = ActionBarHelper.create(this);
        // ActionBarHelper.create can return null, and onOptionsItemSelected checks for that case
        // too.
        if (mActionBar != null) {
            mActionBar.enableHomeUp();
        }

        PreferenceScreen screen = getPreferenceScreen();

        // Preferences whose summary or state is updated when values change
        mPrefControlSignal = (IntegerListPreference)screen.findPreference("managerSignalTypeNew");
        mPrefAutoInterval = (IntegerListPreference)screen.findPreference("managerAutoIntervalNew");
        mPrefTheme = (IntegerListPreference)screen.findPreference("managerThemeNew");
        mPref24GHzChannels = (IntegerListPreference)screen.findPreference("managerChannelRangeTwoFour");
        mPref5GHzChannels = (IntegerListPreference)screen.findPreference("managerChannelRangeFive");
        mPrefPlaySoundOpenNetworksOnOff = (CheckBoxPreference)screen.findPreference("managerPlaySoundOpenNetworksOnOff");
        mPrefPlaySoundOpenNetworksRingtone = (RingtonePreference)screen.findPreference("managerPlaySoundOpenNetworksRingtone");
        mPrefVibrateOpenNetworksOnOff = (CheckBoxPreference)screen.findPreference("managerVibrateOpenNetworksOnOff");

        // Support for ringtone
        mPrefPlaySoundOpenNetworksRingtone.setOnPreferenceChangeListener(new RingtoneChangeListener(this));

        // Best network preferences
        mPrefBestWhenBelow = (IntegerListPreference) screen.findPreference("bestNetworkMinLevel");
        mPrefBestChoose5GHz = (CheckBoxPreference) screen.findPreference("bestNetworkChoose5GHz");
        mPrefBestKeep5GHz = (CheckBoxPreference) screen.findPreference("bestNetworkKeep5GHz");

        // If user already has one of the 5 GHz options enabled,
        // set the "Choose network when below..." value to 100%
        if (mPrefBestChoose5GHz.isChecked() ||
            mPrefBestKeep5GHz.isChecked()) {
            mPrefBestWhenBelow.setIntValue(100);
        }

        // Add listener so we can react to changes
        BestChoicePreferenceListener l = new BestChoicePreferenceListener(this);
        mPrefBestWhenBelow.setOnPreferenceChangeListener(l);
        mPrefBestChoose5GHz.setOnPreferenceChangeListener(l);
        mPrefBestKeep5GHz.setOnPreferenceChangeListener(l);

        // Set ringtone summary, according to saved preference.
        SharedPreferences sp = pm.getSharedPreferences();
        if (sp != null) {
            // A missing key returns null, and updateRingtone treats that as "no ringtone": it
            // unchecks the sound switch and shows "---".
            updateRingtone(sp.getString("managerPlaySoundOpenNetworksRingtone", null));
        }

        // Remove automatic IP switching options if soft switching isn't supported
        PreferenceCategory cat = (PreferenceCategory) screen.findPreference("managerPrefCategory");
        PreferenceCategory widgets = (PreferenceCategory) screen.findPreference("managerPrefWidgets");

        // The two auto IP switching options are removed if soft switching is unsupported or if the
        // billing check, run here with a null filter, returns false.
        if (!IPAddress.isSoftSwitching() || !APList.checkBilling(this, (ApFilter) null)) {
            if (cat != null) {
                CheckBoxPreference pref;
                pref = (CheckBoxPreference)screen.findPreference("managerAutoIpSwitching");
                if (pref != null) {
                    // Clearing the checkbox before removing it stores false, so a hidden option
                    // cannot stay enabled from an earlier session.
                    pref.setChecked(false);
                    cat.removePreference(pref);
                }
                pref = (CheckBoxPreference)screen.findPreference("managerAutoIpSwitchingEarly");
                if (pref != null) {
                    pref.setChecked(false);
                    cat.removePreference(pref);
                }
            }
        }

        // "managerNewSwitching" is not offered on Honeycomb and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            CheckBoxPreference pref;
            pref = (CheckBoxPreference)screen.findPreference("managerNewSwitching");
            if (pref != null) {
                cat.removePreference(pref);
            }
        }

        // "Minimum priority" notifications are only available on Jellybean and up
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            CheckBoxPreference pref;
            pref = (CheckBoxPreference) screen.findPreference("managerNotificationMinPriority");
            if (pref != null) {
                cat.removePreference(pref);
            }
        }

        // Widgets
        if (!getResources().getBoolean(R.bool.tether_widget_enabled)) {
            Preference pref = findPreference("prefWidgetTether");
            if (pref != null) {
                widgets.removePreference(pref);
            }
        } else {
            // These listener objects are created only for what their constructors do; no reference
            // to them is kept here.
            new WidgetEnablePreferenceListener(this, "prefWidgetTether", WifiTetherWidget.class);
        }
        new WidgetEnablePreferenceListener(this, "prefWidget1x1", WifiWidget_1x1.class);
        new WidgetEnablePreferenceListener(this, "prefWidget2x1", WifiWidget_2x1.class);
        new WidgetEnablePreferenceListener(this, "prefWidget3x1", WifiWidget_3x1.class);
        new WidgetEnablePreferenceListener(this, "prefWidget4x1", WifiWidget_4x1.class);

        ExcludeByRegexPreference excludePref = (ExcludeByRegexPreference) findPreference("managerExcludeByRegex");
        if (excludePref != null) {
            Intent intent = getIntent();
            // The callback shows or hides the regex exclusion preference, using the launching
            // intent.
            APList.checkBilling(this, new ExcludeRegexVisibilityCallback(this, intent, excludePref));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PreferenceScreen screen = getPreferenceScreen();
        // Registration is paired with the unregistration in onPause, so summaries change only
        // while the screen is in the foreground.
        screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Refresh summaries of list preferences
        mPrefControlSignal.setSummary(mPrefControlSignal.getEntrySummary());
        mPrefAutoInterval.setSummary(mPrefAutoInterval.getEntrySummary());
        mPrefTheme.setSummary(mPrefTheme.getEntrySummary());
        mPref5GHzChannels.setSummary(mPref5GHzChannels.getEntrySummary());
        mPref24GHzChannels.setSummary(mPref24GHzChannels.getEntrySummary());
    }

    @Override
    protected void onPause() {
        super.onPause();

        PreferenceScreen screen = getPreferenceScreen();
        screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing separates a real exit from a destroy caused by a configuration change, so
        // the switcher is reapplied once, after the user leaves the settings.
        if (isFinishing()) {
            BestNetworkSwitcher bns = BestNetworkSwitcher.getInstance(this);
            bns.applyEnabledState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the action bar's home/up item closes the screen. Every other item, including a null
        // one, goes to the default handling.
        if (item != null && mActionBar != null && mActionBar.isHomeItem(item.getItemId())) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these five list keys are acted on; changes to any other key are ignored.
        if (key.equals("managerSignalTypeNew")) {
            mPrefControlSignal.setSummary(mPrefControlSignal.getEntrySummary());
        } else if (key.equals("managerAutoIntervalNew")) {
            mPrefAutoInterval.setSummary(mPrefAutoInterval.getEntrySummary());
        } else if (key.equals("managerThemeNew")) {
            mPrefTheme.setSummary(mPrefTheme.getEntrySummary());
        } else if (key.equals("managerChannelRangeFive")) {
            mPref5GHzChannels.setSummary(mPref5GHzChannels.getEntrySummary());
        } else if (key.equals("managerChannelRangeTwoFour")) {
            mPref24GHzChannels.setSummary(mPref24GHzChannels.getEntrySummary());
        }
    }

    /**
     * Sets the sound summary to the ringtone's title, falling back to "---". It also turns off the
     * sound switch when no ringtone is chosen.
     */
    final void updateRingtone(Object newValue) {
        // Any value that is not a String, null included, counts as no selection. For example, ""
        // unchecks the switch, and the summary stays "---".
        final String stringValue = (newValue instanceof String ? (String) newValue : null);
        String newRingtoneName = "---";

        if (TextUtils.isEmpty(stringValue)) {
            mPrefPlaySoundOpenNetworksOnOff.setChecked(false);
        } else {
            Uri ringtoneUri = Uri.parse(stringValue);
            // A URI that RingtoneManager cannot resolve keeps "---" and leaves the sound switch
            // unchanged.
            if (ringtoneUri != null) {
                Ringtone rt = RingtoneManager.getRingtone(this, ringtoneUri);
                if (rt != null) {
                    newRingtoneName = rt.getTitle(this);
                }
            }
        }

        mPrefPlaySoundOpenNetworksRingtone.setSummary(newRingtoneName);
    }
}
