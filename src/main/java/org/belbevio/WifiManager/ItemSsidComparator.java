/*
 * Sorts Items so that those with forceFirst set come first, then alphabetically by SSID ignoring
 * case. For example, "home" and "Home" compare equal.
 */
package org.belbevio.WifiManager;

import java.util.Comparator;

import org.belbevio.WifiManager.APList.Item;

final class ItemSsidComparator implements Comparator
{
	public int compare(Object lhs, Object rhs)
	{
		return compareItems((Item) lhs, (Item) rhs);
	}

	public int compareItems(Item a, Item b)
	{
		if (a.forceFirst != b.forceFirst) {
			return a.forceFirst ? -1 : 1;
		}

		return a.ssid.compareToIgnoreCase(b.ssid);
	}
}
