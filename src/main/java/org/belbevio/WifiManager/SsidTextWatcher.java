package org.belbevio.WifiManager;

import android.text.Editable;
import android.text.TextWatcher;

class SsidTextWatcher implements TextWatcher
{
	final DlgAddNetwork mOwner;

	SsidTextWatcher(final DlgAddNetwork owner)
	{
		mOwner = owner;
	}

	/**
	 * Revalidates the dialog on every SSID edit, including deletions and pasted text.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		mOwner.validate();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		/* Required for the TextWatcher, but not used */
	}

	public void afterTextChanged(Editable s)
	{
		/* Required for the TextWatcher, but not used */
	}

}
