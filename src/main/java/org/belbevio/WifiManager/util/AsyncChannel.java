package org.belbevio.WifiManager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * One-way message channel to a service messenger. Every message carries the source handler's
 * messenger as replyTo, so the service's answers arrive on that handler.
 */
public class AsyncChannel {
	private static final String TAG = "AsyncChannel";
	
	private Messenger mSrcMessenger;
	private Messenger mDstMessenger;
	
	public AsyncChannel() {
	}
	
	/**
	 * Nothing is sent here; the channel only remembers both ends. Always answers 0 (success).
	 */
	public int connectSync(Context srcContext, Handler srcHandler, Messenger dstMessenger) {
		// Answers from the service arrive on srcHandler.
		mSrcMessenger = new Messenger(srcHandler);
		mDstMessenger = dstMessenger;
		return 0;
	}
	
	public void sendMessage(int what, int arg1, int arg2) {
		sendMessage(what, arg1, arg2, null);
	}
	
	public void sendMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = Message.obtain(null, what, arg1, arg2, obj);
		msg.replyTo = mSrcMessenger;
		
		// A local copy, so a disconnect between the check and the send cannot null it.
		Messenger dst = mDstMessenger;
		if (dst == null) {
			// Before connectSync and after disconnect, messages are dropped with a warning instead
			// of throwing.
			Log.w(TAG, "Not connected, message " + what + " dropped");
			return;
		}
		try {
			dst.send(msg);
		} catch (RemoteException x) {
			// A dead remote end is only logged; the caller is not told.
			Log.e(TAG, "Can't send message " + what, x);
		}
	}
	
	public void disconnect() {
		mSrcMessenger = null;
		mDstMessenger = null;
	}
}
