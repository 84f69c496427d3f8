package org.belbevio.WifiManager;

import org.belbevio.WifiManager.APList.Item;

public class ProxyUpdateRequest
{
	Item mItem;
	ProxyConfig mProxyConfig;
}
