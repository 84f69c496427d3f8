/*
 * Click handler in DlgNetworkAction. It advances the signal display type in the dialog's settings,
 * posts message 0x1234 with arg1 1000 to its handler, then redraws the signal view.
 */
package org.belbevio.WifiManager;

import android.view.View;
import android.widget.TextView;

class SignalRefreshListener implements View.OnClickListener
{
	final DlgNetworkAction mOwner;
	final TextView mSignalView;

	SignalRefreshListener(final DlgNetworkAction owner, final TextView signalView)
	{
		mOwner = owner;
		mSignalView = signalView;
	}

	public void onClick(View v)
	{
		mOwner.mSettings.cycleSignalType();
		mOwner.mHandler.obtainMessage(0x1234, 1000, 0).sendToTarget();
		// Rebinding after cycleSignalType makes the view show the type that was just selected.
		mOwner.bindSignalLevel(mSignalView);
	}
}
