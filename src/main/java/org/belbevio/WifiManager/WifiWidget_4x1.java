/*
 * TetherWidgetProvider variant whose prefs instance is a WidgetPrefs4x1; everything else is
 * inherited.
 */
package org.belbevio.WifiManager;

public class WifiWidget_4x1 extends TetherWidgetProvider {
	@Override
	public WidgetPrefs getWidgetInstance() {
		return new WidgetPrefs4x1();
	}
}
