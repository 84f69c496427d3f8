/*
 * Cancel-button listener for DlgAddNetwork that only dismisses the dialog and posts nothing to any
 * handler.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class CancelAddNetworkListener implements DialogInterface.OnClickListener
{
	final DlgAddNetwork mOwner;

	CancelAddNetworkListener(final DlgAddNetwork owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		mOwner.dismiss();
	}

}
