/*
 * Dialog for changing the stored password of a network. A SecurityController is bound to the
 * inflated view, set to the item's security type and prefilled from its cached configuration. The
 * Change button is enabled only while the controller reports valid input, and stopping the dialog
 * sends a notice to the handler.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.controller.OnValidationListener;
import org.belbevio.WifiManager.controller.SecurityController;
import org.belbevio.WifiManager.controller.ValidationSender;

public class DlgAdvPassword extends DlgNetwork implements OnValidationListener
{
	private static final int BUTTON_SET = BUTTON_POSITIVE;
	private static final int BUTTON_CANCEL = BUTTON_NEGATIVE;
	
	Handler mHandler;
	
    SecurityController mSecurityController;
    
	private Button mButtonOk;
	
	public DlgAdvPassword(Context context, Handler handler, APList.Item item)
	{
		super(context, item, R.string.advanced_options_password_title);
		
		mHandler = handler;
		
	}
	
    @Override
    protected void onStop()
    {
        super.onStop();

        // Sent on every stop with arg1 403, whichever button closed the dialog.
        mHandler.sendMessage(Message.obtain(mHandler, 0x1234, 403, 0));
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setCancelable(true);
		
		Context context = getContext();
		
		setButton(BUTTON_SET, context.getString(R.string.button_change),
				new AdvPasswordSaveListener(this));
		setButton(BUTTON_CANCEL, context.getString(android.R.string.cancel),
				new AdvPasswordDismissListener(this));
		
		View v = getLayoutInflater().inflate(R.layout.advanced_network_password_content, null);
		setView(v);
		
		// Must follow setButton and setView, which the dialog reads while it is created; the
		// buttons only exist afterwards.
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		mSecurityController = new SecurityController(v, this);
		mSecurityController.setSecurityType(mItem.security);
		mSecurityController.setCurrentValues(mItem.wfcCache);
		
		// Fetched after the controller already holds this listener, so validate skips a null
		// button in case the controller calls back before this assignment.
		mButtonOk = getButton(BUTTON_SET);
		validate();
	}
	
	@Override
	public void onValidationChanged(ValidationSender sender)
	{
		validate();
	}
	
	private void validate()
	{
		if (mButtonOk != null)
		{
			boolean valid = true;
			
			if (mSecurityController != null)
			{
				valid = mSecurityController.isValid();
			}
			
			mButtonOk.setEnabled(valid);
		}
	}
}
