/*
 * Groups toast helpers, conversions of signal levels, frequencies and link speeds into display
 * values, raw resource reading, view visibility toggles and one lazily computed device identifier.
 * Only that identifier keeps state, in a static field guarded by the class lock; every other
 * method works from its arguments alone.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import nweo.enis.fxmd.R;

/*
 * This class contains static methods used throughout the rest of the program
 */
public class WifiUtils {

	/**
	 * Stays 0 until getAndroidId fills it; that method recomputes while the value is 0.
	 */
	private static long cachedAndroidId = 0L;

	public static boolean isEmulator() {
		String product = Build.PRODUCT;
		// Matches only the two exact product names; any other product or a null product returns
		// false.
		return product != null &&
				(product.equals("sdk") || product.equals("sdk_phone_x86"));
	}

	public static void showToast(Context context, int id, Object... args) {
		// The string resource is formatted with the given arguments before display.
		String text = context.getString(id, args);
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showText(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showFormattedToast(Context context, String text, Object... args) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A custom layout replaces the default toast look, and the text is used as a String.format
		// pattern for the arguments.
		View layout = inflater.inflate(R.layout.address_switch_toast, null);

		TextView tv = (TextView) layout.findViewById(R.id.toast_text);
		tv.setText(String.format(text, args));

		final Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public static String getAuthFeatureName(Context context, int feature) {
		// Feature codes 0 to 3 map to the open, WEP, WPA and EAP names; any other code yields an
		// empty string.
		switch (feature) {
			case 0:
				return context.getString(R.string.auth_features_open);
			case 1:
				return context.getString(R.string.auth_features_wep);
			case 2:
				return context.getString(R.string.auth_features_wpa);
			case 3:
				return context.getString(R.string.auth_features_eap);
		}
		return "";
	}

	public static String formatSignal(int signal, int signalType) {
		// 1 = dBm, 2 = percent
		if (signalType == 1) {
			return String.valueOf(signal) + " dBm";
		}
		if (signalType == 2) {
			return String.valueOf(signalToPercent(signal)) + "%";
		}
		return "";
	}

	public static int signalToPercent(int signalLevel) {
		// Linear with clamping: -100 or lower gives 0, -75 gives 50, -50 gives 100, and -40 would
		// give 120 but is capped at 100.
		int percent = (signalLevel + 100) * 2;
		return percent < 0 ? 0 : (percent <= 100 ? percent : 100);
	}

	public static int signalIconRes(int signalLevel) {
		// Thresholds of -55, -70 and -85 split levels into four images; -60 falls in the second
		// band and anything below -85 gets the weakest.
		return signalLevel >= -55 ? R.drawable.signal_new_4
				: signalLevel >= -70 ? R.drawable.signal_new_3 : signalLevel >= -85 ? R.drawable.signal_new_2 : R.drawable.signal_new_1;
	}

	public static int signalLevel(int signalLevel) {
		// Same thresholds as signalIconRes, so -60 gives 3 and -90 gives 1; the result is never
		// below 1.
		return signalLevel >= -55 ? 4
				: signalLevel >= -70 ? 3 : signalLevel >= -85 ? 2 : 1;
	}

	public static String formatIpAddress(int intValue) {
		return Formatter.formatIpAddress(intValue);
	}

	public static String formatLinkSpeed(int speed) {
		// Speeds above 2500 are reported as 54, so 3000 becomes 54 Mbps; other values, zero and
		// negatives included, pass through unchanged.
		if (speed > 2500) {
			speed = 54;
		}
		return String.valueOf(speed) + " Mbps";
	}

	public static int frequencyToChannel(int frequency) {
		/* 5GHz channels first */
		if (frequency >= 4900 && frequency <= 5900) {
			int channel5 = frequencyToChannel5GHz(frequency);
			if (channel5 != 0) return channel5;
		}

		/* 2.4GHz channels */
		switch (frequency) {
			case 2412:
				return 1;
			case 2417:
				return 2;
			case 2422:
				return 3;
			case 2427:
				return 4;
			case 2432:
				return 5;
			case 2437:
				return 6;
			case 2442:
				return 7;
			case 2447:
				return 8;
			case 2452:
				return 9;
			case 2457:
				return 10;
			case 2462:
				return 11;
			case 2467:
				return 12;
			case 2472:
				return 13;
			case 2484:
				return 14;
			default:
				// Unknown frequencies, including those between the listed 2.4 GHz centres, give 0.
				return 0;
		}
	}

	/**
	 * Channel is base plus offset / 5 with integer division: 5180 gives 34 + 10/5 = 36, 5500 gives
	 * 100, 4920 gives 184, and 5182 also rounds down to 36. Gaps such as 5321 to 5499 return 0.
	 */
	private static int frequencyToChannel5GHz(int frequency) {
		if (frequency >= 4915 && frequency <= 4980) {
			return 183 + (frequency - 4915) / 5;
		}
		if (frequency >=5170 && frequency <= 5320) {
			return 34 + (frequency - 5170) / 5;
		}
		if (frequency >= 5500 && frequency <= 5825) {
			return 100 + (frequency - 5500) / 5;
		}
		return 0;
	}


	public static String stripQuotes(String string) {
		if (string != null) {
			int len = string.length();
			// At least three characters are needed, so a bare two-character quote pair stays as is
			// while a three-character quoted value loses its outer quotes; null passes through.
			if (len >= 3) {
				if (string.charAt(0) == '"' && string.charAt(len - 1) == '"') {
					string = string.substring(1, len - 1);
				}
			}
		}
		return string;
	}

	public static String readRawResource(Context context, int id) {
		InputStream is = context.getResources().openRawResource(id);

		try {
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			try {
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null) {
					sb.append(line);
					// Every line gets a newline, the last included, so a non-empty result always
					// ends with one.
					sb.append('\n');
				}

				return sb.toString();
			}
			catch (IOException x) {
			}
			finally {
				// The stream is closed whether reading succeeded or not; a read failure yields a
				// null result rather than an exception.
				try {
					is.close();
				}
				catch (IOException x) {
				}
			}
		}
		catch (UnsupportedEncodingException x) {
		}

		return null;
	}

	public static long getAndroidId(Context context) {
		synchronized (WifiUtils.class) {
			// Computed once under the class lock, so concurrent first callers do not race on the
			// shared field.
			if (cachedAndroidId == 0) {
				String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// A missing ID, or one shorter than 16 characters, is replaced by a fixed
				// 16-character fallback before parsing.
				if (android_id == null || android_id.length() < 16) {
					android_id = "682e549c9774d56d";
				}

				final int len = android_id.length();

				// Each character shifts in four bits as a hex digit in either case, so "1a" gives
				// 26; any other character still shifts but adds zero, and only the last 16 digits
				// survive in the 64-bit value.
				for (int i = 0; i < len; i++) {
					cachedAndroidId <<= 4;

					int ch = android_id.charAt(i);
					if (ch >= 'A' && ch <= 'F') {
						cachedAndroidId |= (long) (ch - 'A' + 10);
					}
					else if (ch >= 'a' && ch <= 'f') {
						cachedAndroidId |= (long) (ch - 'a' + 10);
					}
					else if (ch >= '0' && ch <= '9') {
						cachedAndroidId |= (long) (ch - '0');
					}
				}
			}
		}
		return cachedAndroidId;
	}

	public static void setViewsVisible(View view, final int[] viewIds, boolean isVisible) {
		// False maps to GONE, not INVISIBLE, so hidden views take no layout space.
		setViewsVisibility(view, viewIds, isVisible ? View.VISIBLE : View.GONE);
	}

	public static void setViewsVisibility(View view, final int[] viewIds, int visibility) {
		View v;
		for (int id : viewIds) {
			v = view.findViewById(id);
			// IDs not found under the view are skipped silently.
			if (v != null) {
				v.setVisibility(visibility);
			}
		}
	}

	public static void setViewVisibility(View view, final int viewId, int visibility) {
		View v = view.findViewById(viewId);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}
}
