/*
 * Orders access point items by descending level: with levels -50 and -70, compare returns -70 -
 * (-50) = -20, so the -50 item sorts first.
 */
package org.belbevio.WifiManager;

import java.util.Comparator;

class ApListLevelComparator implements Comparator {
	final ScanRadarView radarView;
	
	ApListLevelComparator(ScanRadarView radarView) {
		this.radarView = radarView;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareLevels((APList.Item) lhs, (APList.Item) rhs);
	}
	
	public int compareLevels(APList.Item r1, APList.Item r2) {
		return (r2.level - r1.level);
	}
}
