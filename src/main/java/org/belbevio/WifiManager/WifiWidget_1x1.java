/*
 * TetherWidgetProvider variant whose prefs instance is a WidgetPrefs1x1; everything else is
 * inherited.
 */
package org.belbevio.WifiManager;

public class WifiWidget_1x1 extends TetherWidgetProvider {
	@Override
	public WidgetPrefs getWidgetInstance() {
		return new WidgetPrefs1x1();
	}
}
