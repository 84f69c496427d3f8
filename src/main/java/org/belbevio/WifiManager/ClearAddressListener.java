/*
 * Clear handler for DlgAdvAddress: it sends an AddressUpdate holding the dialog's item and a null
 * address as message 0x1234 with arg1 501, then dismisses the dialog.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;
import android.os.Message;

class ClearAddressListener implements DialogInterface.OnClickListener
{
	final DlgAdvAddress mOwner;

	ClearAddressListener(final DlgAdvAddress owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		AddressUpdate update = new AddressUpdate();
		update.item = mOwner.mItem;

		update.address = null;

		// request to clear the configured address
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 0x1234, 501, 0, update));

		mOwner.dismiss();
	}
}
