/*
 * Save handler for DlgAdvDescription: it reads the edit text, trims it and posts a
 * DescriptionUpdateRequest as message 0x1234 with arg1 301. The dialog is dismissed after the
 * message is queued.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;
import android.os.Message;
import android.text.Editable;

class ChangeDescriptionListener implements DialogInterface.OnClickListener
{
	final DlgAdvDescription mOwner;

	ChangeDescriptionListener(final DlgAdvDescription owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		DescriptionUpdateRequest request = new DescriptionUpdateRequest();
		request.mItem = mOwner.mItem;

		Editable desc = mOwner.mEditText.getText();
		if (desc != null) {
			String trimmed = desc.toString().trim();
			// Blank input leaves mDescription null. For example, "   " trims to length 0, so the
			// request carries only the item.
			if (trimmed.length() != 0) {
				request.mDescription = trimmed;
			}
		}

		// request to change the description
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 0x1234, 301, 0, request));

		mOwner.dismiss();
	}
}
