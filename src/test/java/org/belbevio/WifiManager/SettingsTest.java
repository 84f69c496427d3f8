/*
 * Opens the settings screen as a user does, from the main screen's menu, then taps rows and
 * list-dialog entries. It checks both the stored values and their effect on the main screen. The
 * static helpers are shared with StatusNotificationTest and need one order: openSettings, then tap
 * or choose on its activity, then closeSettings with the same main activity. Each click is
 * followed by idling the main looper, so listeners and dialogs have run before the next assertion.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import nweo.enis.fxmd.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Runs the messages queued on the main looper so far; without it, work posted by a click or
	 * broadcast stays pending.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens Settings through the main screen's menu. */
	static ActivityController<PrefsActivity> openSettings(Activity main) {
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// Peeks rather than consumes the launched intent, so closeSettings can take the same
		// intent to deliver the result.
		return Robolectric.buildActivity(PrefsActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup();
	}

	/** Leaves Settings with Back and hands its result to the main screen. */
	static void closeSettings(Activity main, ActivityController<PrefsActivity> settings) {
		settings.get().onBackPressed();
		settings.pause().stop().destroy();
		// Back sets no result, so the main screen gets RESULT_CANCELED with no data and must pick
		// up changes from the stored preferences.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	/** Taps the row of the preference with this key. */
	static void tap(PrefsActivity prefs, String key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		// Only rows now in the adapter are searched, so a key hidden or removed from the screen
		// fails the test.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row " + key);
	}

	/** Taps a list preference and picks the entry with this label in its dialog. */
	static void choose(PrefsActivity prefs, String key, String label) {
		tap(prefs, key);
		// The list preference opens a dialog, and the entry is matched by comparing each item's
		// toString with the visible label.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		fail("no entry " + label);
	}

	@Test
	public void choicesAreStoredAsReadAndApplyOnTheMainScreen() throws Exception {
		AccessPoints.load("src/test/resources/aps.txt");
		WifiControlActivity main = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		// A scan-results broadcast fills the main list, so the row read at the end exists.
		main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
		ActivityController<PrefsActivity> settings = openSettings(main);
		PrefsActivity prefs = settings.get();
		PreferenceScreen screen = prefs.getPreferenceScreen();
		SharedPreferences sp = prefs.getSharedPreferences("org.belbevio.WifiControl.Prefs", 0);
		// SDK 35, unpaid: the old switching, static-address switching and the regex are gone
		assertNull(screen.findPreference("managerNewSwitching"));
		assertNull(screen.findPreference("managerAutoIpSwitching"));
		assertNull(screen.findPreference("managerExcludeByRegex"));
		assertNotNull(screen.findPreference("managerNotificationMinPriority"));

		// The dBm entry is stored as its index 1, an int, while the summary shows its label.
		choose(prefs, "managerSignalTypeNew", "dBm");
		assertEquals(1, sp.getInt("managerSignalTypeNew", 0));
		assertEquals("dBm", screen.findPreference("managerSignalTypeNew").getSummary());
		// Checking the 5 GHz option is expected to also store 100 as the minimum level, summarised
		// as Always.
		tap(prefs, "bestNetworkChoose5GHz");
		assertEquals(100, sp.getInt("bestNetworkMinLevel", 0));
		assertEquals("Always", screen.findPreference("bestNetworkMinLevel").getSummary());
		tap(prefs, "prefWidget2x1");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				prefs.getPackageManager().getComponentEnabledSetting(new ComponentName(prefs, WifiWidget_2x1.class)));

		closeSettings(main, settings);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Once settings close, the first row is expected to end with the connected network's
		// signal in dBm.
		assertTrue(Launcher.rowText(list.getAdapter().getView(0, null, list)).endsWith("| -48 dBm"));
	}

	@Test
	public void ringtoneAndFiveGhzChoicesKeepTheirCompanions() throws Exception {
		Uri sound = Uri.parse("content://media/internal/audio/media/12");
		// Registering the sound's media info first lets the ringtone preference open it; 100 and 0
		// are its duration and preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.toString()), new ShadowMediaPlayer.MediaInfo(100, 0));
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		PreferenceScreen screen = prefs.getPreferenceScreen();
		CheckBoxPreference soundOn = (CheckBoxPreference) screen.findPreference("managerPlaySoundOpenNetworksOnOff");
		Preference ringtone = screen.findPreference("managerPlaySoundOpenNetworksRingtone");
		assertEquals("---", ringtone.getSummary());
		tap(prefs, "managerPlaySoundOpenNetworksOnOff");
		// A picked sound is expected to show 12 in the summary and check the on/off box; null
		// shows --- and unchecks it.
		for (Uri picked : new Uri[] {sound, null}) {
			tap(prefs, "managerPlaySoundOpenNetworksRingtone");
			Intent picker = shadowOf(prefs).getNextStartedActivityForResult().intent;
			shadowOf(prefs).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
			assertEquals(picked != null ? "12" : "---", ringtone.getSummary());
			assertEquals(picked != null, soundOn.isChecked());
		}

		// Either 5 GHz option sets "any" level; another level clears both options
		CheckBoxPreference keep5 = (CheckBoxPreference) screen.findPreference("bestNetworkKeep5GHz");
		tap(prefs, "bestNetworkKeep5GHz");
		assertEquals("Always", screen.findPreference("bestNetworkMinLevel").getSummary());
		// A specific level is expected to uncheck the 5 GHz option and store -70 as an int.
		choose(prefs, "bestNetworkMinLevel", "-70 dBm");
		assertFalse(keep5.isChecked());
		assertEquals(-70, prefs.getSharedPreferences("org.belbevio.WifiControl.Prefs", 0).getInt("bestNetworkMinLevel", 0));
	}
}
