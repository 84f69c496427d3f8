/*
 * Clear-button handler for DlgAdvIcon: it posts message 0x1234 with arg1 202 and the dialog's item
 * as obj to the dialog's handler, then closes the dialog.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;
import android.os.Message;

class AdvIconClearListener implements DialogInterface.OnClickListener
{
	final DlgAdvIcon mOwner;

	AdvIconClearListener(final DlgAdvIcon owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// request to clear the icon
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 0x1234, 202, 0, mOwner.mItem));

		mOwner.dismiss();
	}
}
