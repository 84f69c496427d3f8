/*
 * Checked exception with an optional message and no added fields or behavior.
 */
package org.belbevio.WifiManager;

public class WidgetConfigException extends Exception {

	public WidgetConfigException() {
		super();
	}

	public WidgetConfigException(String message) {
		super(message);
	}
}
