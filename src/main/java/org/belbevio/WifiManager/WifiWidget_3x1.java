/*
 * TetherWidgetProvider variant whose prefs instance is a WidgetPrefs3x1; everything else is
 * inherited.
 */
package org.belbevio.WifiManager;

public class WifiWidget_3x1 extends TetherWidgetProvider {
	@Override
	public WidgetPrefs getWidgetInstance() {
		return new WidgetPrefs3x1();
	}
}
