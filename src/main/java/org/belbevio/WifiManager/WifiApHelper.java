/*
 * Reaches the hidden WifiManager methods getWifiApState and setWifiApEnabled through reflection,
 * looking them up once per process and caching them in static fields. toggleTethering and
 * disableTethering return 0 after a successful disable, 2 after a successful enable, 4 when the
 * service or methods are missing or a call throws, and -1 otherwise. Before enabling the access
 * point, toggleTethering turns Wi-Fi off and stores its previous state as PrevWifiState in the
 * WifiTetherWidgetPrefs file shared with TetherWidgetPrefs; turning the access point off restores
 * it.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class WifiApHelper {
	private static boolean initialized;
	private static Method getApStateMethod;
	private static Method setApEnabledMethod;

	public static boolean isApSupported(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			return hasApMethods(wifiManager);
		}
		return false;
	}

	public static int getApState(WifiManager wifiManager) {
		if (hasApMethods(wifiManager)) {
			try {
				Object result = getApStateMethod.invoke(wifiManager);
				if (result instanceof Integer) {
					int state = (Integer) result;
					// Values of 10 and above are shifted down by 10, so 13 and 3 both yield 3.
					if (state >= 10) {
						state -= 10;
					}
					return state;
				}
			} catch (Exception x) {

			}
		}
		// -1 covers missing methods, a thrown call and a non-Integer result alike.
		return -1;
	}

	public static int toggleTethering(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			if (hasApMethods(wifiManager)) {
				boolean wantEnabled = false;

				// States -1, 1 and 4 lead to enabling and 3 to disabling; any other state returns
				// -1 without acting.
				switch (getApState(wifiManager)) {
				case -1:
				case 1:
				case 4:
					wantEnabled = true;
					break;
				case 3:
					wantEnabled = false;
					break;
				default:
					return -1;
				}

				try {
					if (wantEnabled) {
						int prevState = wifiManager.getWifiState();
						// Saved before Wi-Fi is switched off so the disable path can restore it.
						saveWifiState(context, prevState);
						
						if (prevState == WifiManager.WIFI_STATE_ENABLED
								|| prevState == WifiManager.WIFI_STATE_ENABLING) {
							wifiManager.setWifiEnabled(false);
						}

						Object result = setApEnabledMethod.invoke(wifiManager, (WifiConfiguration) null, true);
						if (result instanceof Boolean && (Boolean) result) {
							return 2;
						}
					} else {
						// The access point is turned off before Wi-Fi is restored, and the restore
						// runs whatever the result was.
						Object result = setApEnabledMethod.invoke(wifiManager, (WifiConfiguration) null, false);
						
						// With no saved state, the default WIFI_STATE_DISABLED keeps Wi-Fi off.
						int prevState = loadWifiState(context);
						if (prevState == WifiManager.WIFI_STATE_ENABLED
								|| prevState == WifiManager.WIFI_STATE_ENABLING) {
							wifiManager.setWifiEnabled(true);
						}

						if (result instanceof Boolean && (Boolean) result) {
							return 0;
						}
					}

				} catch (Exception x) {
					Log.e("WifiTether", "Error changing AP state", x);
					return 4;
				}
				// Reached when the reflected call returned anything but true.
				return -1;
			}

		}
		return 4;
	}

	public static int disableTethering(WifiManager wifiManager) {
		if (hasApMethods(wifiManager)) {
			// Only states 2 and 3 are acted on; unlike toggleTethering, this never touches the
			// saved Wi-Fi state.
			switch (getApState(wifiManager)) {
			case 2:
			case 3:
				try {
					Object result = setApEnabledMethod.invoke(wifiManager, (WifiConfiguration) null, false);
					if (result instanceof Boolean && (Boolean) result) {
						return 0;
					}
				} catch (Exception x) {
					Log.e("WifiTether", "Error changing AP state", x);
					return 4;
				}
				break;
			}
		} else {
			return 4;
		}
		return -1;
	}
	
	private static Intent tetherSettingsIntent;

	public static Intent getTetherSettingsIntent(Context context) {
		synchronized (WifiApHelper.class) {
			// Resolved once under the class lock and cached for the process; when the settings
			// package's TetherSettings activity cannot be resolved, the general wireless settings
			// screen is used.
			if (tetherSettingsIntent == null) {
				Intent intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
				if (list == null || list.size() == 0) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				tetherSettingsIntent = intent;
			}
			return tetherSettingsIntent;
		}
	}
	
    
    private static void saveWifiState(Context context, int state) {
    	SharedPreferences prefs = context.getSharedPreferences("WifiTetherWidgetPrefs", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt("PrevWifiState", state);
    			editor.commit();
    		}
    	}
    }

    private static int loadWifiState(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("WifiTetherWidgetPrefs", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		return prefs.getInt("PrevWifiState", WifiManager.WIFI_STATE_DISABLED);
    	}
		return WifiManager.WIFI_STATE_DISABLED;
    }

    private static boolean hasApMethods(WifiManager wifiManager) {
		synchronized (WifiApHelper.class) {
			if (!initialized) {
				// Set before the lookup, so a failed lookup is never retried and both methods stay
				// null from then on.
				initialized = true;
				try {
					Class<?> wifiClass = wifiManager.getClass();
					// getDeclaredMethod finds only methods declared by the runtime class itself,
					// not inherited ones.
					getApStateMethod = wifiClass.getDeclaredMethod("getWifiApState");
					setApEnabledMethod = wifiClass.getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class,
							boolean.class);
				} catch (NoSuchMethodException x) {
				}
			}
		}

		if (getApStateMethod != null && setApEnabledMethod != null) {
			return true;
		}

		return false;
	}
}
