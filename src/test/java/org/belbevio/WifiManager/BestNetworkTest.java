/*
 * Robolectric tests of best-network switching, driven from outside: each test loads access points
 * through AccessPoints, sets or taps the settings, reports signal levels by broadcast and fires
 * the alarm. The checks read back the receiver's enabled state, the alarm interval and the network
 * the shadow last saw enabled. Because the switcher is a process-wide singleton, its static
 * instance is cleared before each test.
 */
package org.belbevio.WifiManager;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.belbevio.WifiManager.best.BestNetworkReceiver;
import org.belbevio.WifiManager.best.BestNetworkSwitcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BestNetworkTest {
	Context app;
	WifiManager wm;

	@Before
	public void freshProcess() throws Exception {
		// The switcher is a process-wide singleton; each test is a new process with a new application
		Field instance = BestNetworkSwitcher.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		wm = AccessPoints.wifiManager();
	}

	void load(String... lines) throws Exception {
		// AccessPoints.load reads a path, so the lines go through a temporary file, deleted when
		// the JVM exits.
		File file = File.createTempFile("aps", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		AccessPoints.load(file.getPath());
	}

	/** The system reports a new signal level of the connection (scans then follow as the system's do). */
	void signal(int rssi) {
		WifiInfo info = wm.getConnectionInfo();
		// The connection info is updated before the broadcast so that anything reading
		// getConnectionInfo sees the new level.
		shadowOf(info).setRssi(rssi);
		shadowOf(wm).setConnectionInfo(info);
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, rssi));
		SettingsTest.idle();
	}

	@Test
	public void switchesToAStrongerSavedNetworkWhenTheSignalFalls() throws Exception {
		// Saved networks get ids in file order: HomeNet 0, Office5G 1
		load("HomeNet 00:11:22:33:44:01 [WPA2-PSK-CCMP][ESS] -50 2437 saved,connected",
				"Office5G 00:11:22:33:44:03 [WPA2-PSK-CCMP][ESS] -60 5180 saved",
				"CoffeeShop 00:11:22:33:44:02 [ESS] -40 2412");
		signal(-78);
		assertNull("switching is off", shadowOf(wm).getLastEnabledNetwork());

		// The signal is made good again before switching is turned on, so that turning it on alone
		// must not switch.
		signal(-50);
		ActivityController<PrefsActivity> settings = Robolectric.buildActivity(PrefsActivity.class).setup();
		// The toggle is tapped, then the screen is left with back and run through its full
		// lifecycle, so whatever it does on leaving has run before the checks.
		SettingsTest.tap(settings.get(), "bestNetworkSwitching");
		settings.get().onBackPressed();
		settings.pause().stop().destroy();
		SettingsTest.idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BestNetworkReceiver.class)));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Turning switching on schedules a repeating alarm every 300000 ms, five minutes.
		assertEquals(300000, alarms.peekNextScheduledAlarm().getIntervalMs());
		assertNull("the signal is good", shadowOf(wm).getLastEnabledNetwork());

		signal(-78);
		// The pair holds the network id and the boolean passed to enableNetwork; id 1 is Office5G.
		assertEquals(Pair.create(1, true), shadowOf(wm).getLastEnabledNetwork());

		// Back on HomeNet by hand: within the interval neither a weak signal nor the alarm switches
		wm.enableNetwork(0, true);
		signal(-79);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		SettingsTest.idle();
		// Still (0, true) means only the manual enableNetwork call ran.
		assertEquals(Pair.create(0, true), shadowOf(wm).getLastEnabledNetwork());

		SharedPreferences times = app.getSharedPreferences("BestNetworkSwitcher", 0);
		SharedPreferences.Editor past = times.edit();
		// Every long in the switcher's own preferences is moved 300000 ms back, so the interval
		// appears to have passed without waiting.
		for (String timer : times.getAll().keySet()) {
			past.putLong(timer, times.getLong(timer, 0) - 300000);
		}
		past.commit();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		SettingsTest.idle();
		// The same alarm, fired again, now switches to Office5G.
		assertEquals(Pair.create(1, true), shadowOf(wm).getLastEnabledNetwork());
	}

	/** Settings as the settings screen stores them with "any" level and both 5 GHz options on. */
	void fiveGhzOptions() {
		app.getSharedPreferences("org.belbevio.WifiControl.Prefs", 0).edit().putBoolean("bestNetworkSwitching", true)
				.putInt("bestNetworkMinLevel", 100).putBoolean("bestNetworkChoose5GHz", true).putInt("bestNetworkChoose5GHzLevel", -55)
				.putBoolean("bestNetworkKeep5GHz", true).putInt("bestNetworkKeep5GHzLevel", -65).commit();
	}

	@Test
	public void aGoodFiveGhzNetworkIsChosenWithoutTheDifference() throws Exception {
		load("HomeNet 00:11:22:33:44:01 [WPA2-PSK-CCMP][ESS] -60 2437 saved,connected",
				"Office5G 00:11:22:33:44:03 [WPA2-PSK-CCMP][ESS] -52 5180 saved");
		fiveGhzOptions();
		signal(-60);
		// Office5G at -52 clears the -55 choose level, so it is taken although it is only 8 dB
		// above HomeNet's -60.
		assertEquals(Pair.create(1, true), shadowOf(wm).getLastEnabledNetwork());
	}

	@Test
	public void aFadingFiveGhzNetworkIsLeftForAnyStrongerOne() throws Exception {
		load("Office5G 00:11:22:33:44:03 [WPA2-PSK-CCMP][ESS] -70 5180 saved,connected",
				"HomeNet 00:11:22:33:44:01 [WPA2-PSK-CCMP][ESS] -66 2437 saved");
		fiveGhzOptions();
		signal(-70);
		// Office5G at -70 is below the -65 keep level, so HomeNet, id 1 as the second saved line,
		// is taken though it is only 4 dB stronger at -66.
		assertEquals(Pair.create(1, true), shadowOf(wm).getLastEnabledNetwork());
	}
}
