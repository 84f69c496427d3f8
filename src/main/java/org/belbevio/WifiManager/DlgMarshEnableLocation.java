/*
 * Asks the user to turn on location. It offers a button that opens the system location settings
 * and an OK button that closes the dialog.
 */
package org.belbevio.WifiManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import nweo.enis.fxmd.R;

public class DlgMarshEnableLocation extends AlertDialog implements
        DialogInterface.OnClickListener, View.OnClickListener
{
    public DlgMarshEnableLocation(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTitle(R.string.marsh_dialog_title);
        setCancelable(true);

        Context context = getContext();

        View v = getLayoutInflater().inflate(R.layout.alert_marsh_location_content, null);

        // Found on the inflated view directly, because the dialog content is not installed until
        // super.onCreate.
        Button b = (Button) v.findViewById(R.id.alert_marsh_system_settings);
        b.setOnClickListener(this);

        setView(v);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);

        super.onCreate(savedInstanceState);
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.alert_marsh_system_settings)
        {
            Context context = getContext();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // With this flag, the settings screen is cleared from the task when that task is
            // reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            // A failed launch, such as no activity handling the action, is shown as a text message
            // instead of crashing. The dialog stays open either way.
            try
            {
                context.startActivity(intent);
            }
            catch (Exception ex)
            {
                WifiUtils.showText(context, ex.toString());
            }
        }
    }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
