/*
 * Comparator that ranks WifiConfiguration objects by their priority field, lowest first.
 */
package org.belbevio.WifiManager;

import android.net.wifi.WifiConfiguration;

import java.util.Comparator;

class PriorityComparator implements Comparator
{
	final ConnectorPriority mPriority;

	PriorityComparator(final ConnectorPriority priority)
	{
		mPriority = priority;
	}

	public int compare(Object lhs, Object rhs)
	{
		return comparePriority((WifiConfiguration) lhs, (WifiConfiguration) rhs);
	}

	public int comparePriority(WifiConfiguration a, WifiConfiguration b)
	{
		// Ascending order: priorities 5 and 2 give 3, so the configuration with priority 2 sorts
		// first.
		return a.priority - b.priority;
	}
}
