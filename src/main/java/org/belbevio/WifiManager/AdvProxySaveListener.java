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
		ProxyUpdateRequest u = new ProxyUpdateRequest();
		u.mItem = mOwner.mItem;

		u.mProxyConfig = null;

		// request to store the proxy settings (none here)
		mOwner.mHandler.sendMessage(Message.obtain(mOwner.mHandler, 4660, 601, 0, u));

		mOwner.dismiss();
	}

}
