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
		Object o = mOwner.takeObject(msg.arg2);

		switch (msg.what) {
		case 69632:
			Log.i("ConnectorJellyBean", "Half connected");
			break;

		case 69634:
			Log.i("ConnectorJellyBean", "Fully connected");
			break;

		// failure replies, arg1 carries the reason
		case 151554:
		case 151557:
		case 151560:
		case 151570:
			if (o != null) {
				StateChangeListener listener = (StateChangeListener) o;
				listener.notifyChangedTo(msg.arg1);
			}
			break;

		// success replies
		case 151555:
		case 151558:
		case 151561:
		case 151571:
			if (o != null) {
				StateChangeListener listener = (StateChangeListener) o;
				listener.notifyChanged();
			}
			break;
		}
	}
}
