/*
 * Cancel-button listener that closes its DlgAdvAddress without sending an address update.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class CancelAddressListener implements DialogInterface.OnClickListener
{
	final DlgAdvAddress mOwner;

	CancelAddressListener(final DlgAdvAddress owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		mOwner.dismiss();
	}
}
