/*
 * Message payload for description changes; a null mDescription means no text was given.
 */
package org.belbevio.WifiManager;

import org.belbevio.WifiManager.APList.Item;

public class DescriptionUpdateRequest
{
	Item mItem;
	String mDescription;
}
