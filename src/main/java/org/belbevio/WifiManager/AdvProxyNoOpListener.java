/*
 * Listener for a DlgAdvProxy button; its onClick is empty, so a click runs no code here.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class AdvProxyNoOpListener implements DialogInterface.OnClickListener
{
	final DlgAdvProxy mOwner;

	AdvProxyNoOpListener(final DlgAdvProxy owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
