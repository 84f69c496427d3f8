/*
 * Plain data holder that groups the SSID, hidden flag, security controller, IP address, proxy
 * settings and originating dialog for one add-network request.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

import org.belbevio.WifiManager.controller.SecurityController;

public class AddNetworkRequest {
	public String ssid;
	public DialogInterface dialog;
	public boolean hidden;
	public SecurityController security;
	public IPAddress ipAddress;
	public ProxyConfig proxyConfig;
}
