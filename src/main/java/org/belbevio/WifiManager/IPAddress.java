/*
 * Holds a static IPv4 setup (address, netmask, gateway, two DNS servers) and converts it to and
 * from a semicolon-separated storage string, Settings.System keys and display text. The shared
 * DYNAMIC instance means "no static setup": parsing, reading settings and canonize return it
 * instead of null or a partial object. equals and isValid recognize it by identity. enableStatic
 * writes the fields and then turns the flag on; disableStatic turns the flag off and then clears
 * the fields.
 */
package org.belbevio.WifiManager;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class IPAddress {
	private static final String TAG = "IPAddress"; 

	public String address;
	public String gateway;
	public String netmask;
	public String dns1;
	public String dns2;
	
	/**
	 * Sentinel recognized by reference identity; its fields are all null.
	 */
	public static IPAddress DYNAMIC = new IPAddress();
	
	public static IPAddress fromStorageString(String string) {
		StringTokenizer tokens = new StringTokenizer(string, ";");
		
		final int count = tokens.countTokens();
		// Four tokens mean no second DNS server and five include it; any other count gives
		// DYNAMIC. StringTokenizer skips empty tokens, so "a;;g;d1;d2" counts four and puts g into
		// netmask.
		if (count >= 4 && count <= 5) {
			IPAddress ip = new IPAddress();
			int i = 0;
			
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				
				switch (i++) {
				case 0: ip.address = token; break;
				case 1: ip.netmask = token; break;
				case 2: ip.gateway = token; break;
				case 3: ip.dns1 = token; break;
				case 4: ip.dns2 = token; break;
				}
			}
			
			return ip;
		}
		
		return IPAddress.DYNAMIC;
	}
	
	/**
	 * Field order matches fromStorageString; a null field is written by StringBuilder as the text
	 * "null".
	 */
	public String toStorageString() {
		StringBuilder builder = new StringBuilder(64);
		builder.append(address);
		builder.append(";").append(netmask);
		builder.append(";").append(gateway);
		builder.append(";").append(dns1);
		// Leaving out an empty dns2 gives four tokens, which parse back with dns2 null.
		if (dns2 != null && dns2.length() != 0) {
			builder.append(";").append(dns2);
		}
		
		return builder.toString();
	}
	
	public String toDisplayString() {
		StringBuilder builder = new StringBuilder(64);
		builder.append(address);
		builder.append(" : ").append(gateway);
		return builder.toString();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(64);
		builder.append(super.toString());
		builder.append(" ").append(address);
		builder.append(" : ").append(gateway);
		return builder.toString();
	}
	
	public static boolean isSoftSwitching() {
		// True only below API 11 (Honeycomb).
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB; 
	}
	
	public void enableStatic(Context context) {
		Log.i(TAG, "*****\n*****\n***** ENABLING static IP");
		
		ContentResolver resolver = context.getContentResolver();
		
		Settings.System.putString(resolver, "wifi_static_ip", address);
		Settings.System.putString(resolver, "wifi_static_netmask", netmask);
		Settings.System.putString(resolver, "wifi_static_gateway", gateway);
		Settings.System.putString(resolver, "wifi_static_dns1", dns1);
		
		if (dns2 != null && dns2.length() != 0) {
			Settings.System.putString(resolver, "wifi_static_dns2", dns2);
		}
		else {
			// Writing null clears a second server left over from an earlier setup.
			Settings.System.putString(resolver, "wifi_static_dns2", null);
		}
		
		// The flag is written after the values it turns on.
		Settings.System.putInt(resolver, "wifi_use_static_ip", 1);
	}
	
	public static void disableStatic(Context context) {
		Log.i(TAG, "*****\n*****\n***** DISABLING static IP");
		
		ContentResolver resolver = context.getContentResolver();
		
		// The flag goes off before the values are cleared, so it is never on while they are empty.
		Settings.System.putInt(resolver, "wifi_use_static_ip", 0);

		Settings.System.putString(resolver, "wifi_static_ip", null);
		Settings.System.putString(resolver, "wifi_static_netmask", null);
		Settings.System.putString(resolver, "wifi_static_gateway", null);
		Settings.System.putString(resolver, "wifi_static_dns1", null);
		Settings.System.putString(resolver, "wifi_static_dns2", null);
	}
	
	public static IPAddress getCurrentFromSettings(Context context, boolean requireStaticOn) {
		ContentResolver resolver;
		IPAddress ip;
		
		String ip_address;
		String ip_netmask;
		String ip_gateway;
		String ip_dns1;
		String ip_dns2;
		
		resolver = context.getContentResolver();

		ip_address = Settings.System.getString(resolver, "wifi_static_ip");
		ip_netmask = Settings.System.getString(resolver, "wifi_static_netmask");
		ip_gateway = Settings.System.getString(resolver, "wifi_static_gateway");
		ip_dns1 = Settings.System.getString(resolver, "wifi_static_dns1");
		ip_dns2 = Settings.System.getString(resolver, "wifi_static_dns2");
		
		// All five keys unset means no static values are stored, which is reported as DYNAMIC.
		if (ip_address == null && ip_netmask == null && ip_gateway == null && ip_dns1 == null && ip_dns2 == null) {
			ip = IPAddress.DYNAMIC;
		}
		else {
			ip = new IPAddress();
			ip.address = ip_address;
			ip.netmask = ip_netmask;
			ip.gateway = ip_gateway;
			ip.dns1 = ip_dns1;
			ip.dns2 = ip_dns2;
			
			// With requireStaticOn, stored values count only if the flag is nonzero; an absent
			// flag reads as 0.
			if (requireStaticOn && Settings.System.getInt(resolver, "wifi_use_static_ip", 0) == 0) {
				ip = IPAddress.DYNAMIC;
			}
		}
		
		return ip;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof IPAddress) {
			IPAddress that = (IPAddress) o;
			// DYNAMIC equals only itself; a separate instance with all fields null does not equal
			// it.
			if (this == IPAddress.DYNAMIC && that == IPAddress.DYNAMIC) {
				return true;
			}
			if (this == IPAddress.DYNAMIC || that == IPAddress.DYNAMIC) {
				return false;
			}
			return compareStrings(this.address, that.address)
					&& compareStrings(this.gateway, that.gateway)
					&& compareStrings(this.netmask, that.netmask)
					&& compareStrings(this.dns1, that.dns1)
					&& compareStrings(this.dns2, that.dns2);
		}
		
		return false;
	}

	public static IPAddress canonize(IPAddress ip) {
		return ip != null ? ip : IPAddress.DYNAMIC;
	}
	
	public boolean isValid() {
		// DYNAMIC is always valid; otherwise every field except dns2 must be non-null, and the
		// text format is not checked.
		return this == DYNAMIC || (address != null && netmask != null && gateway != null && dns1 != null);
	}
	
	/**
	 * Returns null unless the text is four dot-separated integers.
	 */
	public static InetAddress getAddress(String text) {
		byte[] bytes = getAddressBytes(text);
		if (bytes != null) {
			try {
				return InetAddress.getByAddress(bytes);
			}
			catch (UnknownHostException e) {
				Log.e(TAG, "Cannot convert address: ", e);
			}
		}
		return null;
	}
	
	public int getMaskBits() {
		byte[] bytes = getAddressBytes(netmask);
		
		if (bytes == null) {
			// A missing or unparseable netmask defaults to a 24-bit prefix.
			return 24;
		}
		
		// Packs the bytes big-endian; sign extension of the lower bytes only sets higher bits,
		// which the trailing-zero count below never looks at.
		int mask = bytes[0] << 24 | bytes[1] << 16 | bytes[2] << 8 | bytes[3];
		int bit = 1;
		int bits = 32;

		while ((mask & bit) == 0 && bit != 0) {
			bit <<= 1;
			bits--;
		}
		
		return bits;
	}
	
	public static String formatAddress(InetAddress address) {
		return address != null ? formatAddressBytes(address.getAddress()) : null;
	}

	public static String formatMaskBits(int bits) {
		int mask = 0;
		
		for (; bits < 32; bits++) {
			mask = (mask << 1) | 1;
		}
		
		mask = ~mask;
		
		byte mb[] = new byte[4];
		mb[0] = (byte) ((mask >>> 24) & 0xff);
		mb[1] = (byte) ((mask >>> 16) & 0xff);
		mb[2] = (byte) ((mask >>> 8) & 0xff);
		mb[3] = (byte) (mask & 0xff);
		
		return formatAddressBytes(mb);
	}
	
	private static byte[] getAddressBytes(String text) {
		if (!TextUtils.isEmpty(text)) {
			StringTokenizer tokens = new StringTokenizer(text, ".");
			// Empty parts are skipped by the tokenizer, so "1..2.3.4" still has four tokens and
			// parses as 1.2.3.4.
			if (tokens.countTokens() == 4) {
				byte[] bytes = new byte[4];
				
				int i = 0;
				try {
					while (tokens.hasMoreTokens()) {
						// Values are cast to byte without a range check; a non-numeric part
						// makes the whole text unparseable.
						bytes[i] = (byte) Integer.parseInt(tokens.nextToken());
						i++;
					}
				}
				catch (NumberFormatException e) {
					return null;
				}
				
				return bytes;
			}
		}
		return null;
	}
	
	private static String formatAddressBytes(byte[] bytes) {
		StringBuilder builder = new StringBuilder(16);

		// Masking with 0xff turns signed bytes back into 0-255, so byte -1 prints as 255.
		builder.append(bytes[0] & 0xff).append(".");
		builder.append(bytes[1] & 0xff).append(".");
		builder.append(bytes[2] & 0xff).append(".");
		builder.append(bytes[3] & 0xff);
		
		return builder.toString();
	}
	
	/**
	 * Two nulls are equal and one null is unequal, so absent fields compare without throwing.
	 */
	private static boolean compareStrings(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return true;
		}
		if (s1 == null || s2 == null) {
			return false;
		}
		return s1.equals(s2);
	}
}
