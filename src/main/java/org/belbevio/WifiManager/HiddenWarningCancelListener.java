/*
 * Resets DlgAddNetwork.mDlgHiddenWarning to null whenever the warning dialog it listens to is
 * cancelled.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class HiddenWarningCancelListener implements DialogInterface.OnCancelListener
{
	final DlgAddNetwork mOwner;

	HiddenWarningCancelListener(final DlgAddNetwork owner)
	{
		mOwner = owner;
	}

	public void onCancel(DialogInterface dialog)
	{
		mOwner.mDlgHiddenWarning = null;
	}
}
