package org.belbevio.WifiManager;

import java.util.Comparator;

import org.belbevio.WifiManager.APList.Item;

/**
 * Sorts by security (open, WEP, WPA-PSK, EAP), then by descending level; the connected network comes first.
 */
final class ItemSecurityComparator implements Comparator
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

		if (a.security != b.security) {
			// A lower security value comes first.
			return a.security - b.security;
		}

		// Reversed operands put stronger signals first: -40 sorts before -60.
		return b.level - a.level;
	}
}
