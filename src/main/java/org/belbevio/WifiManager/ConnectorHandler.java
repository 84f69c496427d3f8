/*
 * Handles reply messages for a WifiChannel on the looper it is given. Each reply's arg2 is a token
 * from WifiChannel.registerAction, which the handler trades for the registered object. A failure
 * reply passes arg1 to notifyChangedTo, and a success reply calls notifyChanged. The two numeric
 * codes 69632 and 69634 only log progress.
 */
package org.belbevio.WifiManager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ConnectorHandler extends Handler
{
	final WifiChannel mOwner;

	ConnectorHandler(final WifiChannel owner, final Looper looper)
	{
		super(looper);
		mOwner = owner;
	}

	@Override
	public void handleMessage(final Message msg)
	{
		// The token is taken before the switch, so the stored object is removed for every message,
		// including kinds that never use it. An arg2 of -1 yields null.
		Object o = mOwner.takeObject(msg.arg2);

		switch (msg.what) {
		case 69632:
			Log.i("ConnectorJellyBean", "Half connected");
			break;

		case 69634:
			Log.i("ConnectorJellyBean", "Fully connected");
			break;

		// failure replies, arg1 carries the reason
		case ConnectorJellyBean.CONNECT_NETWORK_FAILED:
		case ConnectorJellyBean.FORGET_NETWORK_FAILED:
		case ConnectorJellyBean.SAVE_NETWORK_FAILED:
		case ConnectorJellyBean.DISABLE_NETWORK_FAILED:
			if (o != null) {
				// A registered object that is not a StateChangeListener makes this cast throw
				// ClassCastException.
				StateChangeListener listener = (StateChangeListener) o;
				listener.notifyChangedTo(msg.arg1);
			}
			break;

		// success replies
		case ConnectorJellyBean.CONNECT_NETWORK_SUCCEEDED:
		case ConnectorJellyBean.FORGET_NETWORK_SUCCEEDED:
		case ConnectorJellyBean.SAVE_NETWORK_SUCCEEDED:
		case ConnectorJellyBean.DISABLE_NETWORK_SUCCEEDED:
			if (o != null) {
				StateChangeListener listener = (StateChangeListener) o;
				listener.notifyChanged();
			}
			break;
		}
	}
}
