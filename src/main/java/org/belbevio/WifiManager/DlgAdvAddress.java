/*
 * Edits a network's IP address in a dialog and reports through the handler. A valid Change sends
 * action 501 with an AddressUpdate for the item, and every stop sends action 502. The Change
 * button stays enabled only while the address controller reports valid input, and Cancel and Clear
 * go through their own listener classes.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.controller.IPAddressController;
import org.belbevio.WifiManager.controller.OnValidationListener;
import org.belbevio.WifiManager.controller.ValidationSender;

public class DlgAdvAddress extends DlgNetwork
	implements View.OnClickListener, OnValidationListener {
	
	private static final int BUTTON_SET = DialogInterface.BUTTON_POSITIVE;
	private static final int BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE;
	private static final int BUTTON_CLEAR = DialogInterface.BUTTON_NEUTRAL;

	Handler mHandler;
	
	private IPAddressController mAddressController;
	private Button mButtonOk;
	
	private IPAddress mItemAddress;
	private IPAddress mDefaultAddress;

	public DlgAdvAddress(Context context, Handler handler, APList.Item item,
			IPAddress itemAddress, IPAddress defaultAddress) {

		super(context, item, R.string.advanced_options_address_title);
		
		mHandler = handler;
		mItemAddress = itemAddress;
		mDefaultAddress = defaultAddress;
	}
	
	protected void onStop() {
		super.onStop();
		
		mHandler.sendMessage(
				Message.obtain(mHandler, 0x1234,
						502, 0));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		Context context = getContext();
		setButton(BUTTON_SET,
				context.getString(R.string.button_change),
				new ChangeAddressListener(this));
        setButton(BUTTON_CANCEL,
        		context.getString(android.R.string.cancel),
        		new CancelAddressListener(this));
        setButton(BUTTON_CLEAR,
        		context.getString(R.string.button_clear),
        		new ClearAddressListener(this));
        View view = getLayoutInflater().inflate(R.layout.advanced_network_address_content, null);
        setView(view);

        // The buttons and view are set before super.onCreate, which builds the dialog from them;
        // getButton below needs that call to have run.
        super.onCreate(savedInstanceState);
        
        IPAddress ipPrefill;
        
        // On a restore, no prefill is given. Otherwise the item's address is used, unless it is
        // null or DYNAMIC, in which case the default address is used.
        if (savedInstanceState != null) {
        	ipPrefill = null;
        }
        else if (mItemAddress != null && mItemAddress != IPAddress.DYNAMIC) {
        	ipPrefill = mItemAddress;
        }
    	else {
    		ipPrefill = mDefaultAddress;
    	}
        
        mAddressController = new IPAddressController(view, this, ipPrefill);
        
        mButtonOk = getButton(BUTTON_SET);
        // Taking over the Change button's click means the dialog only closes when onClick gets a
        // valid address.
        mButtonOk.setOnClickListener(this);
        
        // Sets the Change button's starting enabled state from the prefilled input.
        onValidationChanged(mAddressController);
	}

	@Override
	public void onClick(View v) {
		IPAddress address = mAddressController.validate();
		if (address != null) {
			AddressUpdate update = new AddressUpdate();
			update.item = mItem;
			update.address = address;
			
			// This is sent before dismiss, so the handler gets 501 ahead of the 502 that onStop
			// sends.
			mHandler.sendMessage(
					Message.obtain(mHandler, 0x1234,
							501, 0, update));
			dismiss();
		}
	}

	@Override
	public void onValidationChanged(ValidationSender sender) {
		mButtonOk.setEnabled(sender.isValid());
	}
}
