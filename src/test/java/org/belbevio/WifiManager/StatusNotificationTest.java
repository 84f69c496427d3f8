/*
 * Turns the status notification on from settings, then follows it through a lost connection and
 * off again. The connection change goes from a NETWORK_STATE_CHANGED broadcast to a started
 * WidgetUpdateService and then to WifiWidgetUpdateThread. The test runs each hop by hand, in that
 * order, before the notification text can change.
 */
package org.belbevio.WifiManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusNotificationTest {
	@Test
	public void shownWithTheStateWhileOnAndFollowsStateChanges() throws Exception {
		AccessPoints.load("src/test/resources/aps.txt");
		WifiControlActivity main = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<PrefsActivity> settings = SettingsTest.openSettings(main);
		SettingsTest.tap(settings.get(), "managerNotificationIcon");
		// Ticking the minimum-priority option is expected to give the notification's channel
		// IMPORTANCE_MIN.
		SettingsTest.tap(settings.get(), "managerNotificationMinPriority");
		SettingsTest.closeSettings(main, settings);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Connected", shown.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals(NotificationManager.IMPORTANCE_MIN, nm.getNotificationChannel(shown.getChannelId()).getImportance());

		// The system reports the connection lost; the widget update service passes it on
		WifiInfo gone = ShadowWifiInfo.newInstance();
		shadowOf(gone).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(AccessPoints.wifiManager()).setConnectionInfo(gone);
		WifiWidgetUpdateThread.instance = null; // a new process has no update thread yet
		main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED)));
		SettingsTest.idle();
		// The broadcast is expected to have started WidgetUpdateService; the service is built from
		// that exact intent and started with id 1.
		Robolectric.buildService(WidgetUpdateService.class, shadowOf(main.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// instance was cleared above, so this is the thread the service has just made; idling its
		// looper runs the queued update.
		shadowOf(WifiWidgetUpdateThread.instance.getLooper()).idle();
		assertEquals("Disconnected", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));

		settings = SettingsTest.openSettings(main);
		SettingsTest.tap(settings.get(), "managerNotificationIcon");
		SettingsTest.closeSettings(main, settings);
		// Unticking the icon option is expected to cancel the notification, leaving none.
		assertEquals(0, shadowOf(nm).size());
	}
}
