/*
 * Warns that an ad hoc network is unsupported, with a single Close button and a checkbox to stop
 * the warning. No button sends anything itself. onStop reports to the handler with arg1 1001, and
 * with arg2 1 when the warning should be disabled or 0 otherwise.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import nweo.enis.fxmd.R;

public class DlgIbssUnsupportedNetwork extends DlgNetwork implements
        DialogInterface.OnClickListener
{
    /**
     * The only button, Close, sits in the positive slot despite the constant's name.
     */
    private static final int BUTTON_CANCEL = BUTTON_POSITIVE;

    private Handler mHandler;

    private boolean mAdHocMessageDisable;
    private CheckBox mDisableAdhocWarningCheckbox;

    public DlgIbssUnsupportedNetwork(Context context, Handler handler, APList.Item item)
    {
        super(context, item, R.string.ap_actions_caption);

        mHandler = handler;

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // However the dialog closes, the checkbox is read here. The flag is only ever set, never
        // cleared, so once checked and closed it stays true for this instance.
        if (mDisableAdhocWarningCheckbox != null && mDisableAdhocWarningCheckbox.isChecked())
        {
            mAdHocMessageDisable = true;
        }

        // Sent on every stop, so closing with the back key still reports the checkbox state.
        mHandler.sendMessage(Message.obtain(mHandler, 0x1234,
                1001, mAdHocMessageDisable ? 1 : 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setCancelable(true);

        Context context = getContext();

        setButton(BUTTON_CANCEL, context.getString(R.string.close), this);

        setView(getLayoutInflater().inflate(
                R.layout.unsupported_network_warning_content, null));

        super.onCreate(savedInstanceState);

        TextView messageText = (TextView) findViewById(R.id.unsupported_network_msg);
        TextView linkText = (TextView) findViewById(R.id.unsupported_network_link);

        messageText.setText(R.string.adhoc_network_msg);
        linkText.setVisibility(View.VISIBLE);
        // Looked up only after super.onCreate has installed the content; onStop's null check
        // covers a stop before this point.
        mDisableAdhocWarningCheckbox = (CheckBox) findViewById(R.id.adhoc_disable_message_button);

    }

    // Closes the dialog; onStop reads the checkbox
    public void onClick(DialogInterface arg0, int arg1)
    {
        dismiss();
    }
}
