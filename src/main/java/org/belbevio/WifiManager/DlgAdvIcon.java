/*
 * Lets the user pick one icon for a network from a set of NetIconButton views, and keeps the
 * choice as an index in mIcon. The constructor seeds mIcon from the stored advanced option for the
 * item's SSID, and onCreate may replace it from saved state. onCreate then collects the buttons in
 * layout order and checks the one at that index. onCheckedChanged keeps one button checked and
 * updates mIcon, and onStop notifies the handler.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nweo.enis.fxmd.R;

public class DlgAdvIcon extends DlgNetwork implements OnIconCheckedChangeListener
{
    private static final String ICON_KEY = "icon_number";
    
	private static final int BUTTON_SET = BUTTON_POSITIVE;
	private static final int BUTTON_CLEAR = BUTTON_NEGATIVE;
    
	Handler mHandler;
	int mIcon;
	
    private ArrayList mImageButtonList;
    private NetIconButton mImageButtonCurr;
	
	public DlgAdvIcon(Context context, Handler handler, APList.Item item)
	{
		super(context, item, R.string.advanced_options_icon_title);
		
		mHandler = handler;
		mIcon = 0;
		
		AdvancedOptionsStore store = AdvancedOptionsStore.getInstance(context);
		if (store != null)
		{
			// With no store or no stored option, mIcon stays 0, which selects the first button.
			AdvancedOption opt = store.getAdvOption(item.ssid);
			if (opt != null)
			{
				mIcon = opt.icon;
			}
		}
	}
	
    @Override
    protected void onStop()
    {
        super.onStop();

        mHandler.sendMessage(Message.obtain(mHandler, 0x1234, 203, 0));
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setCancelable(true);
		
		Context context = getContext();
		
		setButton(BUTTON_SET, context.getString(R.string.button_change),
				new AdvIconSaveListener(this));
		setButton(BUTTON_CLEAR, context.getString(R.string.button_clear),
				new AdvIconClearListener(this));
		
		View v = getLayoutInflater().inflate(R.layout.advanced_network_icon_content, null);
		setView(v);
		
		super.onCreate(savedInstanceState);
   
		if (savedInstanceState != null)
		{
			// The saved index wins over the stored one; the stored value is only the fallback when
			// the key is absent.
			mIcon = savedInstanceState.getInt(ICON_KEY, mIcon);
		}
		
        mImageButtonList = new ArrayList();
        enumerateButtons((LinearLayout)findViewById(R.id.net_icon_group));
        // mIcon pointed past the last button (for example 7 with five buttons), so addButton
        // matched nothing and the first button is used. The layout must hold at least one button
        // or get(0) throws.
        if (mImageButtonCurr == null)
        {
            mImageButtonCurr = (NetIconButton) mImageButtonList.get(0);
            mIcon = 0;
        }
        mImageButtonCurr.setChecked(true);
	}
	
	@Override
    public Bundle onSaveInstanceState()
    {
    	Bundle ret = super.onSaveInstanceState();
    	ret.putInt(ICON_KEY, mIcon);
    	return ret;
    }
	
    @Override
	public void onCheckedChanged(NetIconButton r, boolean isChecked)
    {
        // Only a newly checked, different button acts. The old one is unchecked so that one stays
        // checked, and mIcon becomes the new button's list position, found by identity.
        if (isChecked && mImageButtonCurr != r)
        {
            mImageButtonCurr.setChecked(false);
            mImageButtonCurr = r;
            for (int i = 0; i < mImageButtonList.size(); i++)
            {
                if (mImageButtonCurr == mImageButtonList.get(i))
                {
                    mIcon = i;
                    break;
                }
            }
        }
    }
	
	/**
	 * Walks depth-first, descending nested groups in order. Every other leaf view is cast to
	 * NetIconButton, so the group may hold nothing else.
	 */
	private void enumerateButtons(ViewGroup vg)
	{
		final int count = vg.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) 
			{
				enumerateButtons((ViewGroup)v);
			}
			else
			{
				addButton((NetIconButton)v);
			}
		}
	}
	
	private void addButton(NetIconButton btn)
	{
        // The list size is the index this button is about to get, so the button at position mIcon
        // becomes current. With rows [A,B] and [C,D] and mIcon 2, C is chosen.
        if (mImageButtonList.size() == mIcon)
        {
            mImageButtonCurr = btn;
        }
        btn.setOnCheckedChangeListener(this);
        mImageButtonList.add(btn);
	}
}
