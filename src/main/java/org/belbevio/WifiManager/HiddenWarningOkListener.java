/*
 * The OK button calls cancel rather than dismiss, so any OnCancelListener registered on the dialog
 * also runs.
 */
package org.belbevio.WifiManager;

import android.content.DialogInterface;

class HiddenWarningOkListener implements DialogInterface.OnClickListener
{
	final DlgAddNetwork mOwner;

	HiddenWarningOkListener(final DlgAddNetwork owner)
	{
		mOwner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
