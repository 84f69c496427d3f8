/*
 * Orders Strings alphabetically, ignoring case, through compareToIgnoreCase. Both arguments must
 * be non-null Strings, or the cast or the call throws.
 */
package org.belbevio.WifiManager;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {
	final ApStateWidgetConfigActivity activity;
	
    CaseInsensitiveComparator(ApStateWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
    public int compare(Object lhs, Object rhs) {
        return compareIgnoreCase((String) lhs, (String) rhs);
    }

    public int compareIgnoreCase(String lhs, String rhs) {
        return lhs.compareToIgnoreCase(rhs);
    }
}
