package org.belbevio.WifiManager.util;

import android.app.Dialog;

public class DialogUtil {
	/*
	 * Simple static method to dismiss a dialog and always return null
	 */

	public static Dialog dismiss(Dialog dlg) {
		// Dismiss failures are swallowed so callers can always clear their reference.
		try {
			if (null != dlg) {
				dlg.dismiss();
			}
		} catch (Exception x) {
			// Ignore
		}
		// Lets callers write dlg = dismiss(dlg) to drop the reference.
		return null;
	}
}
