/*
 * Base dialog for one access point item; it keeps the item for subclasses and titles itself with
 * the given string plus the SSID. For example, "Password" and "Home" give "Password: Home".
 */
package org.belbevio.WifiManager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class DlgNetwork extends AlertDialog
{
	private int mTitleResId;
	protected APList.Item mItem;
	
	protected DlgNetwork(Context context, APList.Item item, int titleResId)
	{
		super(context);
		
		mItem = item;
		mTitleResId = titleResId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Context context = getContext();
		
		String title = context.getString(mTitleResId);
		if (title != null && mItem != null && mItem.ssid != null)
		{
			title = title.concat(": ").concat(mItem.ssid);
		}
		setTitle(title);
		
		super.onCreate(savedInstanceState);
	}
}
