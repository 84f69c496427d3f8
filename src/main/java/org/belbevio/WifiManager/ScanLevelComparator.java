/*
 * Orders scan results by signal level, casting each raw Comparator argument to ScanResult.
 */
package org.belbevio.WifiManager;

import android.net.wifi.ScanResult;

import java.util.Comparator;

class ScanLevelComparator implements Comparator {
    final APList list;

    ScanLevelComparator(APList _list) {
        list = _list;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareLevels((ScanResult) lhs, (ScanResult) rhs);
    }

    public int compareLevels(ScanResult s1, ScanResult s2) {
        // Subtraction gives ascending order: levels -80 and -60 yield -20, so -80 sorts first.
        return s1.level - s2.level;
    }
}
