/*
 * Save handler for DlgAdvProxy: it builds a ProxyResult for the dialog's item with a null proxy
 * and posts it as message 0x1234 with arg1 601. The dialog is dismissed afterwards.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;
import android.os.Message;

class AdvProxySaveListener implements DialogInterface.OnClickListener
{
	final DlgAdvProxy mOwner;

	AdvProxySaveListener(final DlgAdvProxy owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		ProxyResult result = new ProxyResult();
		result.item = mOwner.mItem;

		result.proxy = null;

		// request to store the proxy settings (none here)
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 0x1234, 601, 0, result));

		mOwner.dismiss();
	}

}
