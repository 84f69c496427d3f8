/*
 * Edits the proxy settings of a network through a ProxyConfigController. The Change button runs
 * the controller's validate. When that yields a config, the button sends a ProxyResult to the
 * handler and closes the dialog. Change is enabled only while the controller reports valid input,
 * and every stop sends a separate notice.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.controller.OnValidationListener;
import org.belbevio.WifiManager.controller.ProxyConfigController;
import org.belbevio.WifiManager.controller.ValidationSender;

public class DlgAdvProxy extends DlgNetwork implements View.OnClickListener, OnValidationListener
{
	private static final int BUTTON_SET = BUTTON_POSITIVE;
	private static final int BUTTON_CANCEL = BUTTON_NEGATIVE;
	private static final int BUTTON_CLEAR = BUTTON_NEUTRAL;
	
	Handler mHandler;
	
	private ProxyConfig mItemProxy;
	
	private Button mButtonOk;
    private ProxyConfigController mProxyConfigController;
    
	public DlgAdvProxy(Context context, Handler handler, APList.Item item, ProxyConfig proxy)
	{
		super(context, item, R.string.advanced_options_proxy_title);
		
		mHandler = handler;
		mItemProxy = proxy;
	}
	
	@Override
	protected void onStop()
	{
    	super.onStop();
    	
        mHandler.sendMessage(Message.obtain(mHandler, 0x1234, 602, 0));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setCancelable(true);
		
		Context context = getContext();
		
		setButton(BUTTON_SET, context.getString(R.string.button_change),
				new AdvProxyNoOpListener(this));
		setButton(BUTTON_CANCEL, context.getString(android.R.string.cancel),
				new AdvProxyDismissListener(this));
		setButton(BUTTON_CLEAR, context.getString(R.string.button_clear),
				new AdvProxySaveListener(this));
		
		View v = getLayoutInflater().inflate(R.layout.advanced_network_proxy_content, null);
		setView(v);
		
		super.onCreate(savedInstanceState);
		
		ProxyConfig proxy = null;
		
		// Only a fresh dialog seeds the controller with the item's proxy; after a recreation the
		// controller gets null.
		if (savedInstanceState == null)
		{
			proxy = mItemProxy;
		}
		
		mProxyConfigController = new ProxyConfigController(v, this, proxy);
		
		mButtonOk = getButton(BUTTON_SET);
		// A View listener set on the button replaces the one AlertDialog installed. A press
		// therefore neither auto-dismisses nor reaches AdvProxyNoOpListener, and onClick decides
		// whether to close.
		mButtonOk.setOnClickListener(this);
		
        // Sets the initial enabled state of Change from the controller.
        onValidationChanged(mProxyConfigController);
	}
	
    @Override
    public void onClick(View v)
    {
    	ProxyConfig proxy = mProxyConfigController.validate();
    	// A null result means the input did not validate, so the dialog stays open. On success the
    	// 601 message is queued before dismiss leads to the 602 message from onStop.
    	if (proxy != null)
    	{
    		ProxyResult result = new ProxyResult();
    		result.item = mItem;
    		result.proxy = proxy;
    		
        	mHandler.sendMessage(Message.obtain(mHandler, 0x1234, 601, 0, result));
        	dismiss();
    	}
    }
    
	@Override
	public void onValidationChanged(ValidationSender sender)
	{
		mButtonOk.setEnabled(sender.isValid());
	}
}
