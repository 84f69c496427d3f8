/*
 * Configures the 1x1 Wi-Fi widget: it shows the 2-in-1 and blue-icon options, hides the larger
 * widgets' controls and saves a WidgetPrefs1x1.
 */
package org.belbevio.WifiManager;

import android.os.Bundle;

public class WifiWidgetConfigActivity_1x1 extends WifiWidgetConfigActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		setEnable2in1Options(true);
		setEnableLargeOptions(false);
		setEnableBlueIconOptions(true);
		
		super.onCreate(icicle);
	}
	
	@Override
	public WidgetPrefs makeWidgetPrefs() {
		return new WidgetPrefs1x1();
	}
}
