/*
 * Bundles one network item with the action type to run on it and the security controller, proxy
 * and address settings that go with it.
 */
package org.belbevio.WifiManager;

import org.belbevio.WifiManager.APList.Item;
import org.belbevio.WifiManager.controller.SecurityController;

public class NetworkAction
{
	Item item;
	NetworkActionType type;
	SecurityController password;
	ProxyConfig proxy;
	IPAddress address;
}
