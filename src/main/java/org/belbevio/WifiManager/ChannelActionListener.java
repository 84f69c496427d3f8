/*
 * StateChangeListener that only logs: notifyChanged logs onSuccess, and notifyChangedTo logs
 * onFailure with the status code.
 */
package org.belbevio.WifiManager;

import android.util.Log;

class ChannelActionListener implements StateChangeListener
{
	@Override
	public void notifyChanged()
	{
		Log.i("MyActionListener", "onSuccess");
	}

	@Override
	public void notifyChangedTo(int status)
	{
		Log.i("MyActionListener", "onFailure: " + status);
	}
}
