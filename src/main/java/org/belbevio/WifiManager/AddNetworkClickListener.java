/*
 * Dialog button listener that stores the DlgAddNetwork it is attached to; its click handler runs
 * no code.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class AddNetworkClickListener implements DialogInterface.OnClickListener
{
	final DlgAddNetwork mOwner;

	AddNetworkClickListener(final DlgAddNetwork owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}

}
