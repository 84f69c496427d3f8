/*
 * TetherWidgetProvider variant whose prefs instance is a WidgetPrefs2x1; everything else is
 * inherited.
 */
package org.belbevio.WifiManager;

public class WifiWidget_2x1 extends TetherWidgetProvider {
	@Override
	public WidgetPrefs getWidgetInstance() {
		return new WidgetPrefs2x1();
	}
}
