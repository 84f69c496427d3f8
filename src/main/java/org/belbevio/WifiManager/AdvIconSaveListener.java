/*
 * Save-button handler for DlgAdvIcon: it posts message 0x1234 to the owner's handler with arg1
 * 201, the selected mIcon as arg2 and the item as obj, then dismisses.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;
import android.os.Message;

class AdvIconSaveListener implements DialogInterface.OnClickListener
{
	final DlgAdvIcon mOwner;

	AdvIconSaveListener(final DlgAdvIcon owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// request to change the icon
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 0x1234, 201, mOwner.mIcon, mOwner.mItem));

		mOwner.dismiss();
	}
}
