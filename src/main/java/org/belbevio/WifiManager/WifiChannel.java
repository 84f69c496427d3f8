/*
 * Pairs an AsyncChannel with a ConnectorHandler and keeps a token table, so an object attached to
 * a request can be recovered when its reply arrives. registerAction stores an object and returns
 * its token, and takeObject removes and returns it. A token of -1 stands for no object in both
 * directions.
 */
package org.belbevio.WifiManager;

import android.os.Looper;
import android.util.SparseArray;

import org.belbevio.WifiManager.util.AsyncChannel;

class WifiChannel
{
	AsyncChannel asyncChannel;
	ConnectorHandler handler;

	private SparseArray<Object> mObjects = new SparseArray<Object>();
	private Object mLock = new Object();
	private int mNextToken = 0;

	WifiChannel(Looper looper)
	{
		asyncChannel = new AsyncChannel();
		handler = new ConnectorHandler(this, looper);
	}

	int registerAction(Object obj)
	{
		// A null object is never stored and returns -1.
		int rv = -1;

		if (obj != null) {
			synchronized (mLock) {
				do {
					rv = mNextToken++;
				} while (rv == -1);

				mObjects.put(rv, obj);
			}
		}

		return rv;
	}

	Object takeObject(int token)
	{
		Object rv;

		if (token == -1) {
			rv = null;
		} else {
			synchronized (mLock) {
				rv = mObjects.get(token);
				// Removal on read makes each token one-shot; a second take of the same token
				// returns null.
				mObjects.remove(token);
			}
		}

		return rv;
	}
}
