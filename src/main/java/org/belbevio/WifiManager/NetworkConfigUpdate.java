package org.belbevio.WifiManager;

import org.belbevio.WifiManager.APList.Item;
import org.belbevio.WifiManager.controller.SecurityController;

public class NetworkConfigUpdate
{
	Item mItem;
	ListAction mAction;
	SecurityController mSecurityController;
	ProxyConfig mProxyConfig;
	IPAddress mAddress;
}
