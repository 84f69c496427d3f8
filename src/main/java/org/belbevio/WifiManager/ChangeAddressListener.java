/*
 * Button listener attached to a DlgAdvAddress; it stores the owner, and its onClick body is empty.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class ChangeAddressListener implements DialogInterface.OnClickListener
{
	final DlgAdvAddress mOwner;

	ChangeAddressListener(final DlgAdvAddress owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
