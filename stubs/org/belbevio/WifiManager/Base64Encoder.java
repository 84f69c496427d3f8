// Stand-in for the Base64 helper of the Play in-app billing sample, over android.util.Base64.
package org.belbevio.WifiManager;

import android.util.Base64;

public class Base64Encoder {
	public static String encode(byte[] input) {
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}
}
