package org.belbevio.WifiManager;

import java.util.List;

/**
 * Helper class to hold a list. 
 */
class ItemListHolder {
	/**
	 * Raw list, so callers must cast the elements.
	 */
	List items;
}
