package org.belbevio.WifiManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import nweo.enis.fxmd.R;

/**
 * The status-bar notification of the current Wi-Fi state. It shows while managerNotificationIcon is
 * on, with the state text when managerNotificationState is on, at minimum priority when
 * managerNotificationMinPriority is on; otherwise it is cancelled.
 */
class ApStateStore {
	/**
	 * The same id is used by notify and cancel, so every update replaces the one notification
	 * instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "wifi_state";
	private static final String CHANNEL_MIN_ID = "wifi_state_min";

	/**
	 * Refreshes the notification with the settings stored in the preferences.
	 */
	static void save(Context context, APState state) {
		AppSettings settings = new AppSettings();
		// This must be the preferences file that the settings screen writes to, or these toggles
		// would read as their defaults.
		settings.load(context.getSharedPreferences("org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE));
		update(context, settings, state);
	}

	static void update(Context context, AppSettings settings, APState state) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (!settings.notificationIcon) {
			nm.cancel(NOTIFICATION_ID);
			return;
		}

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The priority of a notification is set through its channel from API 26 on
			String channelId = settings.notificationMinPriority ? CHANNEL_MIN_ID : CHANNEL_ID;
			// Recreating a channel that already exists does not change its importance. Each
			// priority therefore gets its own channel id, and a toggle of the setting takes
			// effect.
			nm.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name),
					settings.notificationMinPriority ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			builder.setPriority(settings.notificationMinPriority ? Notification.PRIORITY_MIN : Notification.PRIORITY_DEFAULT);
		}

		// Only a connected state shows a signal level; every other state shows the no-signal icon.
		boolean connected = state.state == APState.AP_CONNECTED;
		builder.setSmallIcon(connected ? WifiUtils.signalIconRes(state.level) : R.drawable.signal_level_none);
		builder.setContentTitle(state.ssid != null ? state.ssid : context.getString(R.string.app_name));
		if (settings.notificationState) {
			int resId = ScanViewModeList.getStatusMessageRes(state.state);
			// -1 means the state has no message, so the notification keeps just its title.
			if (resId != -1) {
				builder.setContentText(context.getString(resId));
			}
		}
		// Ongoing means the user cannot swipe it away. It goes only through cancel, once the icon
		// setting is off.
		builder.setOngoing(true);
		builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, WifiControlActivity.class), 0));

		nm.notify(NOTIFICATION_ID, builder.getNotification());
	}
}
