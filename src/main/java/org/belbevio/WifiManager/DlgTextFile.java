/*
 * Shows the text of a raw resource under a title, in a small text layout; the title and the text
 * are resource IDs given to the constructor.
 */
package org.belbevio.WifiManager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import nweo.enis.fxmd.R;

public class DlgTextFile extends AlertDialog
{
    private int mTitleResId;
    private int mTextResId;
    
    public DlgTextFile(Context context, int titleResId, int textResId)
    {
        super(context);
        
        mTitleResId = titleResId;
        mTextResId = textResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTitle(mTitleResId);
        setCancelable(true);

        LayoutInflater lif = getLayoutInflater();
        View v = lif.inflate(R.layout.alert_small_text_content, null);
        TextView tv = (TextView) v.findViewById(R.id.alert_small_text);
        
        String text = WifiUtils.readRawResource(getContext(), mTextResId);
        // When the resource cannot be read, no view is set and the dialog shows only its title.
        if (text != null)
        {
            tv.setText(text);
            setView(v);
        }
        
        super.onCreate(savedInstanceState);
    }
}
