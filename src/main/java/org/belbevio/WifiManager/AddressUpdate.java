/*
 * Message payload that pairs an APList Item with the IPAddress to apply to it.
 */
package org.belbevio.WifiManager;

import org.belbevio.WifiManager.APList.Item;

public class AddressUpdate
{
	Item item;
	IPAddress address;
}
