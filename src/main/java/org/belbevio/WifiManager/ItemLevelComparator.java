/*
 * Sorts APList Items so that items with forceFirst set come first, then by level from highest to
 * lowest.
 */
package org.belbevio.WifiManager;

import java.util.Comparator;

import org.belbevio.WifiManager.APList.Item;

final class ItemLevelComparator implements Comparator
{
	public int compare(Object lhs, Object rhs)
	{
		return compareLevels((Item) lhs, (Item) rhs);
	}

	public int compareLevels(Item a, Item b)
	{
		if (a.forceFirst != b.forceFirst) {
			return a.forceFirst ? -1 : 1;
		}

		// Subtracting a from b gives descending order. With a.level 40 and b.level 70 the result
		// is 30, so b sorts first.
		return b.level - a.level;
	}
}
