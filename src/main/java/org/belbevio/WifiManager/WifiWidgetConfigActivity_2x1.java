/*
 * Uses the base configuration screen with its default flags and saves WidgetPrefs2x1.
 */
package org.belbevio.WifiManager;

public class WifiWidgetConfigActivity_2x1 extends WifiWidgetConfigActivity {
	@Override
	public WidgetPrefs makeWidgetPrefs() {
		return new WidgetPrefs2x1();
	}
}
