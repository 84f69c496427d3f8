package org.belbevio.WifiManager;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for IPv4 address fields: only digits and the dot get through, and the soft keyboard
 * is asked for its number pad with a decimal point.
 */
public class IpKeyListener extends NumberKeyListener {
	private static final char[] ACCEPTED = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'
	};
	
	private static IpKeyListener sInstance;
	
	/**
	 * The listener keeps no per-field state, so one instance serves every address field.
	 */
	public static synchronized IpKeyListener getInstance() {
		if (sInstance == null) {
			sInstance = new IpKeyListener();
		}
		return sInstance;
	}
	
	@Override
	protected char[] getAcceptedChars() {
		// Only characters are filtered; the shape of the address is not checked, so "1..999" can
		// be typed.
		return ACCEPTED;
	}

	public int getInputType() {
		// The decimal flag makes the number pad show a dot key.
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}
}
