/*
 * Drives WifiControlActivity on Robolectric the way a user and the device would. Tests load the
 * sample access points, click rows, spinners and buttons, open the options menu, send Wi-Fi
 * broadcasts and advance the main looper's clock. A receiver registered before each test counts
 * scan-results broadcasts into scans, so the auto-scan tests can check how many scans ran in a
 * span of simulated time. Helpers start the activity and drain the looper, commit the app's
 * preferences directly, pick dialogs out of ShadowDialog and read rows through Launcher.rowText.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nweo.enis.fxmd.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, run as a user and the device would: clicks, menu items, broadcasts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	private static final String APS = "src/test/resources/aps.txt";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadowed WifiManager the tests use to switch Wi-Fi on and off and to change the scan
	 * results.
	 */
	private final WifiManager wm = AccessPoints.wifiManager();
	/**
	 * Incremented by the receiver from countScans; tests set it to 0 just before the span they
	 * measure.
	 */
	private int scans;

	@Before
	public void countScans() {
		// Registered on the application, so it counts scan-results broadcasts whether the activity
		// or the test sends them.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scans++;
			}
		}, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@After
	public void unpaid() {
		BillingHelper.setPurchasedForTest(false);
	}

	@Test
	public void listShowsNetworksSignalAndSpinnersChangeIt() throws Exception {
		AccessPoints.load(APS);
		// A fourth non-connected network gives the sort spinner something to reorder.
		addAp("Airport", "[WPA2-PSK-CCMP][ESS]", -75);
		WifiControlActivity a = start();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Row 0 is the connected network, and at first its signal column is not shown.
		assertEquals("HomeNet | [WPA2-PSK-CCMP][ESS] - Connected | 6", row(list, 0));
		ImageView state = (ImageView) list.getChildAt(0).findViewById(R.id.wifi_ap_state);
		assertEquals(R.drawable.apstate_icon_connected, shadowOf(state.getDrawable()).getCreatedFromResId());
		assertEquals("CoffeeShop,Office5G,Airport,Neighbour", names(list));

		// The toggle changes the signal display for every row: one tap shows percent, the next
		// shows dBm, as row 4 shows afterwards.
		list.getChildAt(0).findViewById(R.id.wifi_item_signal_toggle).performClick();
		idle();
		assertEquals("HomeNet | [WPA2-PSK-CCMP][ESS] - Connected | 6 | 100%", row(list, 0));
		list.getChildAt(0).findViewById(R.id.wifi_item_signal_toggle).performClick();
		idle();
		assertEquals("Neighbour | [WEP][ESS] | 11 | -83 dBm", row(list, 4));
		// Each row's toggle spans its own row, the last one's too
		View toggle = list.getChildAt(4).findViewById(R.id.wifi_item_signal_toggle);
		// The toggle fills the row's full height and reaches its right edge; the last row is
		// checked because it is the one most easily cut short.
		assertEquals(list.getChildAt(4).getHeight(), toggle.getHeight());
		assertEquals(list.getChildAt(4).getWidth(), toggle.getRight());

		// Position 1 sorts by name: Airport, CoffeeShop, Neighbour, Office5G.
		select(a, R.id.wifi_list_sort_spinner, 1);
		assertEquals("Airport,CoffeeShop,Neighbour,Office5G", names(list));
		select(a, R.id.wifi_list_sort_spinner, 2);
		assertEquals("CoffeeShop,Neighbour,Airport,Office5G", names(list));
		// Kind position 1 lists saved networks. OldCabin is shown with dashes for channel and
		// signal, and only it and Office5G follow the connected row.
		select(a, R.id.wifi_list_kind_spinner, 1);
		assertEquals("OldCabin | WPA/WPA2 PSK | - | -", row(list, 1));
		assertEquals("OldCabin,Office5G", names(list));
	}

	@Test
	public void wifiOffAsksToEnableOrCloses() throws Exception {
		AccessPoints.load(APS);
		wm.setWifiEnabled(false);
		WifiControlActivity a = start();
		assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
		prompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertFalse(wm.isWifiEnabled());

		a = start();
		prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(wm.isWifiEnabled());
		assertEquals("Turning Wi-Fi on…", ShadowToast.getTextOfLatestToast());
		// Both state broadcasts are sent by hand, in the order a device sends them, so the
		// activity sees ENABLING before ENABLED.
		wifiState(WifiManager.WIFI_STATE_ENABLING);
		wifiState(WifiManager.WIFI_STATE_ENABLED);
		// wifiState already drains due tasks; the extra second of clock lets delayed work run
		// before the list is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(4, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());

		wm.setWifiEnabled(false);
		prefs().putBoolean("managerEnableWiFiAuto", true).commit();
		// Clears recorded dialogs, so prompt() can only find one shown by this third start.
		ShadowDialog.reset();
		start();
		assertTrue(wm.isWifiEnabled());
		assertNull(prompt());
	}

	@Test
	public void scanAndAutoScanWithOpenNetworkAlerts() throws Exception {
		AccessPoints.load(APS);
		String tone = "content://media/internal/audio/media/7";
		prefs().putBoolean("managerVibrateOpenNetworksOnOff", true).putBoolean("managerPlaySoundOpenNetworksOnOff", true)
				.putString("managerPlaySoundOpenNetworksRingtone", tone).commit();
		// ShadowMediaPlayer needs media info for a source before a player can use it; 500 is the
		// tone's duration in ms and 0 its preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(tone)), new ShadowMediaPlayer.MediaInfo(500, 0));
		// Every created player's shadow is kept so the first one's state and source can be
		// checked.
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		ActivityController<WifiControlActivity> c = Robolectric.buildActivity(WifiControlActivity.class).setup();
		WifiControlActivity a = c.get();
		idle();
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(tone, players.get(0).getSourceUri().toString());

		// Clears the recorded vibration, so the 0 after the manual scan shows that scan alerted
		// nothing.
		ShadowVibrator.reset();
		// The window's circular progress indicator has a framework id, so it is looked up by name
		// in the system resources.
		View progress = a.getWindow().getDecorView().findViewById(
				Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
		assertFalse(progress.isShown());
		scans = 0;
		a.findViewById(R.id.button_start_scan).performClick();
		// The indicator is visible right after the click and hidden once the looper has drained
		// and the scan results have arrived.
		assertTrue(progress.isShown());
		idle();
		assertFalse(progress.isShown());
		assertEquals(1, scans);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		a.findViewById(R.id.button_auto_scan).performClick();
		assertEquals("Auto-scan started", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The manual scan button is disabled while auto-scan runs.
		assertFalse(a.findViewById(R.id.button_start_scan).isEnabled());
		addAp("FreeWifi", "[ESS]", -66);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Eleven seconds of auto-scan bring two more scans, taking the count from 1 to 3, and
		// FreeWifi triggers a 500 ms vibration.
		assertEquals(3, scans);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		a.findViewById(R.id.button_auto_scan).performClick();
		assertEquals("Auto-scan stopped", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After stopping, ten more seconds bring no scan.
		assertEquals(3, scans);

		a.findViewById(R.id.button_auto_scan).performClick();
		// Pausing the activity while auto-scan runs releases the wake lock and stops the scans
		// just as the button does.
		c.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(3, scans);
	}

	@Test
	public void swipeShowsRadarAndItsHelp() throws Exception {
		AccessPoints.load(APS);
		WifiControlActivity a = start();
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// The drag goes down at x 280, then nine moves from 255 to 55 in 25 px steps, then up at
		// 30. SystemClock.sleep advances Robolectric's clock 10 ms between events, so the pager
		// sees a leftward fling and turns the page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, y, 0));
		for (int x = 255; x > 30; x -= 25) {
			SystemClock.sleep(10);
			pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 30, y, 0));
		// Two seconds let the page-settle scroll finish before the current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, a.findViewById(R.id.wifi_list_sort_spinner).getVisibility());

		// Drawn as the screen would: one row per channel (1 at the top), the oval's size by level;
		// 5 GHz is off by default.
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		RadarBlip home = a.mAPList.findItem("HomeNet").radarItem;
		RadarBlip coffee = a.mAPList.findItem("CoffeeShop").radarItem;
		RadarBlip neighbour = a.mAPList.findItem("Neighbour").radarItem;
		// Smaller endY is higher on the screen, so CoffeeShop must be on a lower channel than
		// HomeNet's 6, and Neighbour's 11 is lowest. A stronger level gives a taller oval.
		assertTrue(coffee.endY < home.endY && home.endY < neighbour.endY);
		assertTrue(home.endHalfHeight > coffee.endHalfHeight && coffee.endHalfHeight > neighbour.endHalfHeight);
		assertNull(a.mAPList.findItem("Office5G").radarItem);

		a.findViewById(R.id.button_radar_help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals("Radar help", shadowOf(help).getTitle());
		String text = ((TextView) help.findViewById(R.id.alert_small_text)).getText().toString();
		assertTrue(text, text.startsWith("The radar has one row per channel"));
	}

	@Test
	public void menuOpensPagesDialogsAndPremiumScreen() throws Exception {
		AccessPoints.load(APS);
		ActivityController<WifiControlActivity> c = Robolectric.buildActivity(WifiControlActivity.class).setup();
		WifiControlActivity a = c.get();
		idle();
		assertEquals("Change log", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		menu(a, R.id.menu_radar);
		idle();
		assertEquals(1, pager.getCurrentItem());
		menu(a, R.id.menu_list);
		idle();
		assertEquals(0, pager.getCurrentItem());
		menu(a, R.id.menu_about);
		assertEquals("Wi-Fi Manager 1.0", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		menu(a, R.id.menu_change_log);
		assertEquals("Change log", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		menu(a, R.id.menu_add_network);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DlgAddNetwork);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		assertTrue(menu(a, R.id.menu_buy_premium).isVisible());
		Intent premium = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ZBillingActivityV3.class.getName(), premium.getComponent().getClassName());
		BillingHelper.setPurchasedForTest(true);
		// Setting up the billing screen with the flag on records the purchase. The result sent
		// back is CANCELED, yet the title still turns premium.
		Robolectric.buildActivity(ZBillingActivityV3.class, premium).setup();
		shadowOf(a).receiveResult(premium, Activity.RESULT_CANCELED, null);
		assertEquals("Wi-Fi Manager Premium", a.getTitle().toString());
		a.openOptionsMenu();
		assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_buy_premium).isVisible());

		// The change log shows once per version: not on the next start.
		c.pause().stop().destroy();
		// Clears recorded dialogs so that a null below means the new start opened none.
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuSettingsReloadsAndCloseTurnsWifiOff() throws Exception {
		AccessPoints.load(APS);
		WifiControlActivity a = start();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		menu(a, R.id.menu_settings);
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PrefsActivity.class.getName(), settings.getComponent().getClassName());
		// Committed before the result arrives, just as the settings screen would have saved them.
		prefs().putInt("managerSignalTypeNew", 1).putInt("managerExitButton", 1).commit();
		shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
		idle();
		assertEquals("HomeNet | [WPA2-PSK-CCMP][ESS] - Connected | 6 | -48 dBm", row(list, 0));
		// menu() takes the item before tapping it, so the title read here follows the exit
		// setting, while the tap itself finishes the activity.
		assertEquals("Close, keep Wi-Fi on", menu(a, R.id.menu_close).getTitle());
		assertTrue(a.isFinishing());
		assertTrue(wm.isWifiEnabled());

		prefs().putInt("managerExitButton", 0).commit();
		a = start();
		menu(a, R.id.menu_settings);
		prefs().putInt("managerThemeNew", 1).commit();
		shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
		// A new theme restarts the activity: a toast, a fresh start of WifiControlActivity and a
		// finish of this one.
		assertEquals("Restarting to apply the new theme", ShadowToast.getTextOfLatestToast());
		assertEquals(WifiControlActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		a = start();
		assertEquals("Turn Wi-Fi off and close", menu(a, R.id.menu_close).getTitle());
		assertTrue(a.isFinishing());
		assertFalse(wm.isWifiEnabled());
	}

	@Test
	public void rotationKeepsListPageAndAutoScan() throws Exception {
		AccessPoints.load(APS);
		ActivityController<WifiControlActivity> c = Robolectric.buildActivity(WifiControlActivity.class).setup();
		WifiControlActivity a = c.get();
		idle();
		a.findViewById(R.id.button_auto_scan).performClick();
		menu(a, R.id.menu_radar);
		idle();
		List<ScanResult> results = wm.getScanResults();
		// The scan results are emptied before recreation, so the four rows found afterwards must
		// be restored from saved state, not from a new scan.
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>());

		// Changes the orientation qualifier so recreate() goes through a configuration change.
		RuntimeEnvironment.setQualifiers("+land");
		a = c.recreate().get();
		idle();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals(4, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(((CheckableImageButton) a.findViewById(R.id.button_auto_scan)).isChecked());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf(wm).setScanResults(results);
		scans = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// With the results back, ten seconds of the restored auto-scan bring two scans.
		assertEquals(2, scans);
	}

	private WifiControlActivity start() {
		WifiControlActivity a = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		// Draining the looper lets posted work and the first scan broadcasts finish before a test
		// reads the screen.
		idle();
		return a;
	}

	private static void idle() {
		// idle() runs only tasks already due; tests that need delayed tasks call idleFor instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences.Editor prefs() {
		// Opens the app's own preferences file by name; callers commit() so the values are written
		// before the activity next reads them.
		return app.getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE).edit();
	}

	/** Opens the options menu, as the user does, and taps the item. */
	private static android.view.MenuItem menu(Activity a, int id) {
		// Opening the menu first makes the activity build it, so the shadow can return it.
		a.openOptionsMenu();
		Menu menu = shadowOf(a).getOptionsMenu();
		android.view.MenuItem item = menu.findItem(id);
		// The item was fetched before this call, so callers read its state as it was just before
		// the tap.
		menu.performIdentifierAction(id, 0);
		idle();
		return item;
	}

	private static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// The spinner's selection listener runs through the looper, so it is drained before the
		// list is read.
		idle();
	}

	private static String row(ListView list, int i) {
		return Launcher.rowText(list.getAdapter().getView(i, null, list));
	}

	/** The SSIDs after the first row (the connected one), joined by commas. */
	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			// split takes a regex, so the bar is escaped; element 0 is the SSID.
			sb.append(i == 1 ? "" : ",").append(row(list, i).split(" \\| ")[0]);
		}
		return sb.toString();
	}

	private AlertDialog prompt() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The exact class is required so AlertDialog subclasses are skipped. The result is
			// null when no plain AlertDialog is showing, which the auto-enable case relies on.
			if (d.getClass() == AlertDialog.class && d.isShowing()) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private void wifiState(int state) {
		// The broadcast is drained right away, so each state arrives in order.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		idle();
	}

	private void addAp(String ssid, String caps, int level) {
		// The current results are copied and the new one appended, so the existing networks stay
		// in the scan.
		List<ScanResult> results = new ArrayList<ScanResult>(wm.getScanResults());
		ScanResult sr = new ScanResult();
		sr.SSID = ssid;
		// Every added network gets this BSSID and 2412 MHz, which is channel 1.
		sr.BSSID = "00:11:22:33:44:99";
		sr.capabilities = caps;
		sr.level = level;
		sr.frequency = 2412;
		results.add(sr);
		shadowOf(wm).setScanResults(results);
	}
}
