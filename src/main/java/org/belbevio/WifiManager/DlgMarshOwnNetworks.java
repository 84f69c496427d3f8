/*
 * Shows a fixed informational view under a title, with a single OK button that closes the dialog;
 * the back key also closes it.
 */
package org.belbevio.WifiManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import nweo.enis.fxmd.R;

public class DlgMarshOwnNetworks extends AlertDialog implements
        DialogInterface.OnClickListener
{
    public DlgMarshOwnNetworks(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTitle(R.string.marsh_dialog_title);
        setCancelable(true);

        Context context = getContext();

        View v = getLayoutInflater().inflate(R.layout.alert_marsh_own_networks_content, null);

        setView(v);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);

        super.onCreate(savedInstanceState);
    }

    /**
     * Closes the dialog that was clicked, which is this one.
     */
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
