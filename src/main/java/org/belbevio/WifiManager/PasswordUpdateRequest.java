/*
 * Message payload that pairs an Item with the SecurityController sent by AdvPasswordSaveListener.
 */
package org.belbevio.WifiManager;

import org.belbevio.WifiManager.APList.Item;
import org.belbevio.WifiManager.controller.SecurityController;

public class PasswordUpdateRequest
{
	Item mItem;
	SecurityController mSecurityController;
}
