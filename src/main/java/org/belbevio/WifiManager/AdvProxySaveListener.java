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
		ProxyResult u = new ProxyResult();
		u.item = mOwner.mItem;

		u.proxy = null;

		// request to store the proxy settings (none here)
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 0x1234, 601, 0, u));

		mOwner.dismiss();
	}

}
