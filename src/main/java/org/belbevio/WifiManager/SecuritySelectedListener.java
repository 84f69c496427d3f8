/*
 * Forwards the spinner position chosen in DlgAddNetwork straight to its SecurityController as the
 * security type.
 */
package org.belbevio.WifiManager;

import android.view.View;
import android.widget.AdapterView;

class SecuritySelectedListener implements AdapterView.OnItemSelectedListener
{
	final DlgAddNetwork mOwner;

	SecuritySelectedListener(final DlgAddNetwork owner)
	{
		mOwner = owner;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The position is used unchanged, so the spinner's entry order must match the type numbers
		// that setSecurityType expects.
		mOwner.mSecurityController.setSecurityType(position);
	}

	public void onNothingSelected(AdapterView<?> arg0)
	{
		/* Required for the OnItemSelectedListener, but not used */
	}
}
