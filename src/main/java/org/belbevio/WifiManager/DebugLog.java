package org.belbevio.WifiManager;

import android.util.Log;

/**
 * The app's debug log: lines go to the system log while DebugFlags.debugMode is on or level is
 * above 0.
 */
public class DebugLog {
	/** 0 = off, 1 = on, 2 = also the widget broadcasts. */
	public static int level = 0;

	/**
	 * fmt is a String.format pattern, used as it is when no args are given.
	 */
	public static void log(String tag, String fmt, Object... args) {
		if (!DebugFlags.debugMode && level == 0) {
			return;
		}
		// Without args, fmt is logged as it stands, so a stray % in a plain message cannot throw a
		// format exception.
		Log.d(tag, args.length != 0 ? String.format(fmt, args) : fmt);
	}

	/**
	 * The lines go straight to the system log, so there is nothing to flush or close.
	 */
	public static void close() {
	}
}
