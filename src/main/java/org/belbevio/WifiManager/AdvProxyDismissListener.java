/*
 * Button listener that closes its DlgAdvProxy without posting any message to the handler.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class AdvProxyDismissListener implements DialogInterface.OnClickListener
{
	final DlgAdvProxy mOwner;

	AdvProxyDismissListener(final DlgAdvProxy owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		mOwner.dismiss();
	}
}
