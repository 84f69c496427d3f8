/*
 * Save-button handler for DlgAdvPassword: it bundles the dialog's item and SecurityController into
 * a PasswordUpdateRequest and posts it as message 0x1234 with arg1 401. The dialog is dismissed
 * after the message is queued.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;
import android.os.Message;

class AdvPasswordSaveListener implements DialogInterface.OnClickListener
{
	final DlgAdvPassword mOwner;

	AdvPasswordSaveListener(final DlgAdvPassword owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		PasswordUpdateRequest request = new PasswordUpdateRequest();
		request.mItem = mOwner.mItem;
		request.mSecurityController = mOwner.mSecurityController;

		// request to update the password
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 0x1234, 401, 0, request));

		mOwner.dismiss();
	}
}
