/*
 * Payload that pairs an Item with a ProxyConfig; AdvProxySaveListener sends it with a null proxy.
 */
package org.belbevio.WifiManager;

import org.belbevio.WifiManager.APList.Item;

public class ProxyResult
{
	Item item;
	ProxyConfig proxy;
}
