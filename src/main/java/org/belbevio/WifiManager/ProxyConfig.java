/*
 * Mutable proxy host, port and exclusion holder; NONE is the shared empty instance that replaces
 * null.
 */
package org.belbevio.WifiManager;

import android.text.TextUtils;

public class ProxyConfig {
	public String host;
	public int port;
	public String exclude;
	
	public static final ProxyConfig NONE = new ProxyConfig();
	
	public boolean isValid() {
		// NONE has a null host and port 0, so it is never valid.
		return !TextUtils.isEmpty(host) && port != 0;
	}
	
	public String toDisplayString() {
		StringBuilder sb = new StringBuilder(64);
		sb.append(host);
		sb.append(" : ");
		sb.append(port);
		return sb.toString();
	}
	
	public static ProxyConfig canonize(ProxyConfig pc) {
		return pc != null ? pc : NONE;
	}
}
