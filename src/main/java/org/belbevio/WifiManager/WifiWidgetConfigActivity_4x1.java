/*
 * Uses the base configuration screen with its default flags and saves WidgetPrefs4x1.
 */
package org.belbevio.WifiManager;

public class WifiWidgetConfigActivity_4x1 extends WifiWidgetConfigActivity {
	@Override
	public WidgetPrefs makeWidgetPrefs() {
		return new WidgetPrefs4x1();
	}
}
