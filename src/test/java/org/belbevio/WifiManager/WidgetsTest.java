/*
 * Places widgets through their config screens, drives taps and system broadcasts, and reads the
 * result back from the views the shadow AppWidgetManager holds. The app keeps process-wide
 * statics: the update thread, WidgetUpdateReceiver.prefs, WifiApHelper.initialized and the
 * purchase flag. setUp resets these before each test. runUpdates pumps started services, the
 * update thread and the main looper, and broadcast, tap and place call it before views are read.
 * The Wi-Fi fixture from aps.txt is expected to leave HomeNet connected, which the text and icon
 * assertions rely on.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import nweo.enis.fxmd.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home-screen widgets: Robolectric's AppWidgetManager places them and holds the views built from the
 * app's RemoteViews; the updates run as on Android, through WidgetUpdateService and the update thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	private Application app;
	private WifiManager wifi;
	private ShadowAppWidgetManager widgets;
	private Activity config;

	@Before
	public void setUp() throws Exception {
		// Every test has a new application; the app's process-wide singletons start afresh with it
		WifiWidgetUpdateThread.instance = null;
		ReflectionHelpers.setStaticField(WidgetUpdateReceiver.class, "prefs", null);
		ReflectionHelpers.setStaticField(WifiApHelper.class, "initialized", false);
		BillingHelper.setPurchasedForTest(false);
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		AccessPoints.load("src/test/resources/aps.txt");
		wifi = AccessPoints.wifiManager();
	}

	/** Starts the services the app asked for, then lets the update thread and the main thread run. */
	private void runUpdates() {
		// Repeats so that work one stage queues for another also runs, such as a service posting
		// to the update thread, which then posts to the main thread; three rounds is the depth
		// these tests need.
		for (int round = 0; round < 3; round++) {
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				// Each started intent gets a new service instance, created and given the command
				// with flags 0 and start id 1.
				Robolectric.buildService(WidgetUpdateService.class, service).create().startCommand(0, 1);
			}
			// The thread does not exist until something creates it, so it can still be null, for
			// example straight after setUp.
			if (WifiWidgetUpdateThread.instance != null) {
				shadowOf(WifiWidgetUpdateThread.instance.getLooper()).idle();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		runUpdates();
	}

	private void tap(int widgetId, int viewId) {
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		runUpdates();
	}

	private String text(int widgetId, int viewId) {
		View view = widgets.getViewFor(widgetId).findViewById(viewId);
		// Any view that is not VISIBLE reads as (gone), so the joined strings in the assertions
		// check visibility too.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(gone)";
	}

	private int image(int widgetId, int viewId) {
		return shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	private String startedActivity() {
		return shadowOf(app).getNextStartedActivity().getComponent().getShortClassName();
	}

	private Intent configIntent(int widgetId) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	}

	/**
	 * Places a widget and runs its config screen as the home screen does; each step is a spinner id
	 * followed by the position to pick, or the id of a view to click. Returns the widget id.
	 */
	private int place(Class<? extends AppWidgetProvider> provider, int initialLayout, Class<? extends Activity> screen, int... steps) {
		// runUpdates lets the updates for the new widget finish before its config screen opens, as
		// on a home screen.
		int id = widgets.createWidget(provider, initialLayout);
		runUpdates();
		config = Robolectric.buildActivity(screen, configIntent(id)).setup().get();
		for (int i = 0; i < steps.length; i++) {
			View view = config.findViewById(steps[i]);
			// A spinner step takes the next value as its position, so widget_style_spinner, 1,
			// check_2in1, button_create is three steps in four ints.
			if (view instanceof Spinner) {
				((Spinner) view).setSelection(steps[++i]);
			} else {
				view.performClick();
			}
			// Idling after each step lets selection and click listeners run before the next step
			// reads their result.
			shadowOf(Looper.getMainLooper()).idle();
		}
		runUpdates();
		return id;
	}

	/** Shows widgets (id, width in cells) one under another on a screen, as a home screen would, and saves it as target/NAME.png. */
	private void screenshot(String name, int... idsAndCells) throws Exception {
		// Each cell is 74 pixels square, so a widget of n cells gets n*74 by 74, for example 148
		// by 74 for two cells, in a column four cells wide.
		int cell = 74;
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout column = new LinearLayout(home);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setBackgroundColor(0xFF5577AA);
		for (int i = 0; i < idsAndCells.length; i += 2) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(idsAndCells[i + 1] * cell, cell);
			params.bottomMargin = 8;
			column.addView(widgets.getViewFor(idsAndCells[i]), params);
		}
		home.setContentView(column, new ViewGroup.LayoutParams(4 * cell, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Idling runs the layout pass, so the column has its real size before the bitmap is sized
		// from it.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(column.getWidth(), column.getHeight(), Bitmap.Config.ARGB_8888);
		column.draw(new Canvas(bitmap));
		// The target directory must already exist; FileOutputStream does not create it.
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void wifiWidgetsShowWhatTheirSizeAllowsAndDropTheirSettingsWhenRemoved() throws Exception {
		// Unpaid, the style list ends with the premium entry, which opens the premium screen
		place(WifiWidget_2x1.class, R.layout.appwidget_2x1, WifiWidgetConfigActivity_2x1.class, R.id.widget_style_spinner, 3);
		assertTrue(config.isFinishing());
		assertEquals("org.belbevio.WifiManager.ZBillingActivityV3", startedActivity());

		// The 1x1 picks style 1 and ticks 2-in-1. The 2x1 picks level 1 and ticks the label. The
		// 3x1 picks style 1 and level 2. The 4x1 keeps the defaults.
		int w1 = place(WifiWidget_1x1.class, R.layout.appwidget_1x1, WifiWidgetConfigActivity_1x1.class,
				R.id.widget_style_spinner, 1, R.id.check_2in1, R.id.button_create);
		int w2 = place(WifiWidget_2x1.class, R.layout.appwidget_2x1, WifiWidgetConfigActivity_2x1.class,
				R.id.widget_level_spinner, 1, R.id.check_show_label, R.id.button_create);
		int w3 = place(WifiWidget_3x1.class, R.layout.appwidget_3x1, WifiWidgetConfigActivity_3x1.class,
				R.id.widget_style_spinner, 1, R.id.widget_level_spinner, 2, R.id.button_create);
		int w4 = place(WifiWidget_4x1.class, R.layout.appwidget_4x1, WifiWidgetConfigActivity_4x1.class, R.id.button_create);
		screenshot("widgets-wifi", w1, 1, w2, 2, w3, 3, w4, 4);

		assertEquals(R.drawable.bt_widget_on_normal, image(w1, R.id.toggle));
		assertEquals(R.drawable.blue_wifi_icon_selector, image(w1, R.id.wifi_icon));
		// With level 1, the 2x1 is expected to show the signal in dBm and hide the percent view,
		// which reads (gone).
		assertEquals("HomeNet|10.0.0.23|-48 dBm|(gone)", text(w2, R.id.wifi_ssid) + "|" + text(w2, R.id.wifi_status)
				+ "|" + text(w2, R.id.wifi_signal_dbm) + "|" + text(w2, R.id.wifi_signal_pct));
		// Level 2 on the 3x1 shows percent; the fixture's -48 dBm is expected to read 100%.
		assertEquals("HomeNet|Connected, 10.0.0.23|72 Mbps, 00:11:22:33:44:01|100%", text(w3, R.id.wifi_ssid) + "|"
				+ text(w3, R.id.wifi_status) + "|" + text(w3, R.id.wifi_connprops) + "|" + text(w3, R.id.wifi_signal_pct));
		assertEquals("Connected, 10.0.0.23|72 Mbps|(gone)", text(w4, R.id.wifi_status) + "|" + text(w4, R.id.wifi_speed_value)
				+ " " + text(w4, R.id.wifi_speed_units) + "|" + text(w4, R.id.wifi_signal_dbm));

		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, w2);
		// The delete intent goes straight to the provider's onReceive; only w2's Signal key must
		// go, while w4's must stay.
		new WifiWidget_2x1().onReceive(app, deleted);
		SharedPreferences prefs = app.getSharedPreferences("WifiWidget", Context.MODE_PRIVATE);
		assertFalse(prefs.contains("Signal" + w2));
		assertTrue(prefs.contains("Signal" + w4));
	}

	@Test
	public void wifiToggleRunsAsTheWidgetActionSettingSays() throws Exception {
		int id = place(WifiWidget_2x1.class, R.layout.appwidget_2x1, WifiWidgetConfigActivity_2x1.class, R.id.button_create);
		// With no prefWidgetAction stored, the tap switches Wi-Fi directly; the widget text
		// follows only once the state broadcast below is delivered.
		tap(id, R.id.toggle);
		assertFalse(wifi.isWifiEnabled());
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		assertEquals("Wi-Fi off", text(id, R.id.wifi_status));

		SharedPreferences settings = app.getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);
		// Action 1 is expected to open ToggleConfirmActivity and leave Wi-Fi unchanged until OK is
		// clicked.
		settings.edit().putInt("prefWidgetAction", 1).commit();
		tap(id, R.id.toggle);
		assertFalse(wifi.isWifiEnabled());
		Intent confirm = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(ToggleConfirmActivity.class, confirm).setup().get();
		assertEquals("Tap OK to confirm:\nTurn Wi-Fi on or off", ((TextView) screen.findViewById(R.id.toggle_message)).getText().toString());
		screen.findViewById(R.id.button_ok).performClick();
		// OK's switch runs through the same services and loopers as a tap, so runUpdates comes
		// before the check.
		runUpdates();
		assertTrue(wifi.isWifiEnabled());

		// Action 2 is expected to leave Wi-Fi as it is and only show a custom toast with its text
		// in toast_text.
		settings.edit().putInt("prefWidgetAction", 2).commit();
		tap(id, R.id.toggle);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(ShadowToast.showedCustomToast("Widget switching is turned off in the settings", R.id.toast_text));
	}

	@Test
	public void tetherWidgetWithoutHotspotSaysSo() throws Exception {
		// The default WifiManager has no hotspot methods, so the config screen finishes at once
		// and says so in a toast.
		Activity screen = Robolectric.buildActivity(WifiTetherWidgetConfigActivity.class, configIntent(1)).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals("Tethering is not supported on this device", ShadowToast.getTextOfLatestToast());

		broadcast(new Intent("org.belbevio.WifiManager.TOGGLE_TETHER_ACTION"));
		assertEquals("Could not switch tethering", ShadowToast.getTextOfLatestToast());
	}

	/** A device with a hotspot: it has the hidden access-point methods that WifiApHelper looks up. */
	public static class HotspotWifiManager extends WifiManager {
		/**
		 * Starts at 11; setWifiApEnabled stores 12 or 10, and the test sets 13 and 11 itself
		 * before broadcasting WIFI_AP_STATE_CHANGED.
		 */
		int apState = 11;

		public HotspotWifiManager(Context context, WifiManager device) {
			// Hands the device manager's mService to the superclass, so inherited calls such as
			// isWifiEnabled use the same service the shadow already backs.
			super(context, (android.net.wifi.IWifiManager) ReflectionHelpers.getField(device, "mService"), Looper.getMainLooper());
		}

		@Override
		public int getWifiApState() {
			return apState;
		}

		public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
			apState = enabled ? 12 : 10;
			return true;
		}
	}

	@Test
	public void tetherWidgetTogglesTheHotspotAndFollowsItsState() throws Exception {
		HotspotWifiManager hotspot = new HotspotWifiManager(app, wifi);
		((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.WIFI_SERVICE, hotspot);
		int id = place(WifiTetherWidget.class, R.layout.tetherwidget_1x1, WifiTetherWidgetConfigActivity.class, R.id.button_create);
		assertEquals(R.drawable.bt_widget_off_normal, image(id, R.id.toggle));

		tap(id, R.id.toggle);
		// The tap is expected to request the hotspot and turn Wi-Fi off; while apState is still
		// 12, the toggle draws on_pressed.
		assertEquals(12, hotspot.apState);
		assertFalse(hotspot.isWifiEnabled());
		assertEquals(R.drawable.bt_widget_on_pressed, image(id, R.id.toggle));
		hotspot.apState = 13;
		broadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
		assertEquals(R.drawable.bt_widget_on_normal, image(id, R.id.toggle));

		// Turning it off gives Wi-Fi back
		tap(id, R.id.toggle);
		// The tap stored 10; with 11 and the state broadcast, Wi-Fi is expected back on and the
		// toggle to draw off_normal.
		hotspot.apState = 11;
		broadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
		assertTrue(hotspot.isWifiEnabled());
		assertEquals(R.drawable.bt_widget_off_normal, image(id, R.id.toggle));
	}

	/** The host drops the data part of manifest intent filters, so the widget's tap goes to its provider here. */
	private Activity tapApStateWidget(int id) {
		tap(id, R.id.apstate_widget_top_level);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast intent is the one the tap just sent. The provider is expected to
		// start the switcher, whose intent is then consumed to build it.
		new ApStateWidget().onReceive(app, sent.get(sent.size() - 1));
		Activity switcher = Robolectric.buildActivity(ApStateWidgetSwitcherActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return switcher;
	}

	@Test
	public void networkWidgetIsPremiumThenSwitchesToItsNetwork() throws Exception {
		// Still unpaid after setUp, so the config screen finishes and opens the premium screen
		// instead.
		Activity screen = Robolectric.buildActivity(ApStateWidgetConfigActivity.class, configIntent(1)).setup().get();
		assertTrue(screen.isFinishing());
		Intent premium = shadowOf(app).getNextStartedActivity();
		assertEquals("org.belbevio.WifiManager.ZBillingActivityV3", premium.getComponent().getShortClassName());
		// Paid: the premium screen finds the purchase and stores it
		BillingHelper.setPurchasedForTest(true);
		// Built with the flag set, the premium screen is expected to store the purchase, which
		// lets the next config screen place the widget.
		Robolectric.buildActivity(ZBillingActivityV3.class, premium).setup();

		int home = place(ApStateWidget.class, R.layout.apstate_widget, ApStateWidgetConfigActivity.class,
				R.id.apstate_widget_spinner_network_list, 0, R.id.apstate_widget_button_create);
		Spinner networks = (Spinner) config.findViewById(R.id.apstate_widget_spinner_network_list);
		assertEquals("HomeNet Office5G OldCabin", networks.getItemAtPosition(0) + " " + networks.getItemAtPosition(1) + " " + networks.getItemAtPosition(2));
		int office = place(ApStateWidget.class, R.layout.apstate_widget, ApStateWidgetConfigActivity.class,
				R.id.apstate_widget_spinner_network_list, 1, R.id.apstate_widget_button_create);
		assertEquals("Office5G", text(office, R.id.apstate_widget_label));
		assertEquals(R.drawable.apwidget_connected_selector, image(home, R.id.apstate_widget_icon));

		Activity switcher = tapApStateWidget(home);
		assertEquals("Already connected", Launcher.rowText(switcher.findViewById(R.id.apstate_switcher_table)));
		assertEquals(View.VISIBLE, switcher.findViewById(R.id.apstate_button_wrapper).getVisibility());
		// With HomeNet already connected, the switcher offers a disable button; clicking it turns
		// Wi-Fi off and closes the screen.
		switcher.findViewById(R.id.apstate_disable_wifi).performClick();
		assertFalse(wifi.isWifiEnabled());
		assertTrue(switcher.isFinishing());

		switcher = tapApStateWidget(office);
		// Tapping Office5G while Wi-Fi is off is expected to turn Wi-Fi on first.
		assertTrue(wifi.isWifiEnabled());
		// Paused while Wi-Fi comes on (the screen turns off), it goes on when it is back
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(switcher);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(switcher);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		// The 500 ms step lets work delayed after the enabled broadcast run, which is expected to
		// start the connection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Wi-Fi is on | Connecting…", Launcher.rowText(switcher.findViewById(R.id.apstate_switcher_table)));
		assertEquals(1, (int) shadowOf(wifi).getLastEnabledNetwork().first); // Office5G: the second network AccessPoints saves
		assertEquals(View.VISIBLE, widgets.getViewFor(office).findViewById(R.id.apstate_widget_progress).getVisibility());

		// Fifteen more seconds are expected to pass the connection timeout: the switcher shows it
		// and the widget hides its progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("Wi-Fi is on | Connection timed out", Launcher.rowText(switcher.findViewById(R.id.apstate_switcher_table)));
		assertEquals(View.GONE, widgets.getViewFor(office).findViewById(R.id.apstate_widget_progress).getVisibility());
		assertFalse(switcher.isFinishing());
		// The switcher stays open after the timeout and finishes within five more seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(switcher.isFinishing());
	}

	@Test
	public void receiverTakesApiActionsRedrawsAndStoresTheStateAtBoot() throws Exception {
		broadcast(new Intent("org.belbevio.WifiManager.OFF_API_ACTION"));
		assertFalse(wifi.isWifiEnabled());
		broadcast(new Intent("org.belbevio.WifiManager.ON_API_ACTION"));
		assertTrue(wifi.isWifiEnabled());

		int id = place(WifiWidget_2x1.class, R.layout.appwidget_2x1, WifiWidgetConfigActivity_2x1.class,
				R.id.widget_level_spinner, 1, R.id.button_create);
		WifiInfo info = wifi.getConnectionInfo();
		// Sets the RSSI and stores the info again on the shadow, so the UPDATE_WIDGETS redraw
		// reads -75 dBm.
		shadowOf(info).setRssi(-75);
		shadowOf(wifi).setConnectionInfo(info);
		broadcast(new Intent("org.belbevio.WifiManager.UPDATE_WIDGETS_ACTION"));
		assertEquals("-75 dBm", text(id, R.id.wifi_signal_dbm));

		app.getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE).edit().putBoolean("managerNotificationIcon", true).commit();
		// With the icon preference on, boot is expected to post the notification titled with the
		// connected network.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("HomeNet", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
	}
}
