/*
 * Button listener that only closes the DlgAdvPassword it belongs to and sends nothing to the
 * handler.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class AdvPasswordDismissListener implements DialogInterface.OnClickListener
{
	final DlgAdvPassword mOwner;

	AdvPasswordDismissListener(final DlgAdvPassword owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		mOwner.dismiss();
	}
}
