/*
 * Clear handler for DlgAdvDescription: it posts a DescriptionUpdateRequest holding only the item,
 * with mDescription left null, as message 0x1234 with arg1 302, then dismisses.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;
import android.os.Message;

class ClearDescriptionListener implements DialogInterface.OnClickListener
{
	final DlgAdvDescription mOwner;

	ClearDescriptionListener(final DlgAdvDescription owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		DescriptionUpdateRequest request = new DescriptionUpdateRequest();
		request.mItem = mOwner.mItem;

		// request to clear the description
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 0x1234, 302, 0, request));

		mOwner.dismiss();
	}
}
