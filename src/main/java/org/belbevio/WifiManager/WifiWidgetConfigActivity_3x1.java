/*
 * Uses the base configuration screen with its default flags and saves WidgetPrefs3x1.
 */
package org.belbevio.WifiManager;

public class WifiWidgetConfigActivity_3x1 extends WifiWidgetConfigActivity {
	@Override
	public WidgetPrefs makeWidgetPrefs() {
		return new WidgetPrefs3x1();
	}
}
