/*
 * Edits a network's description with Change and Clear buttons, each handled by its own listener
 * class, and sends action 303 to the handler whenever the dialog stops.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import nweo.enis.fxmd.R;

public class DlgAdvDescription extends DlgNetwork {
	
	private static final int BUTTON_SET = DialogInterface.BUTTON_POSITIVE;
	private static final int BUTTON_CLEAR = DialogInterface.BUTTON_NEGATIVE;

	Handler mHandler;
	
	EditText mEditText;

	public DlgAdvDescription(Context context, Handler handler, APList.Item item) {
		super(context, item, R.string.advanced_options_description_title);
		mHandler = handler;
	}

	protected void onStop() {
		super.onStop();
		
		mHandler.sendMessage(
				Message.obtain(mHandler, 
						0x1234,
						303, 0));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		Context context = getContext();
		setButton(BUTTON_SET,
				context.getString(R.string.button_change),
				new ChangeDescriptionListener(this));
		setButton(BUTTON_CLEAR,
				context.getString(R.string.button_clear),
				new ClearDescriptionListener(this));
		setView(getLayoutInflater().inflate(R.layout.advanced_network_description_content, null));
		
		super.onCreate(savedInstanceState);
		
		// The dialog content exists only after super.onCreate, so the edit field is looked up
		// afterwards.
		mEditText = (EditText) findViewById(R.id.advanced_network_description);
		// The field is prefilled only when the item has advanced settings.
		if (mItem.advanced != null) {
			mEditText.setText(mItem.advanced.description);
		}
	}
}
