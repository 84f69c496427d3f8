/*
 * Offers the actions for one network. onCreate uses the watcher's current state and the item's
 * known, live and hidden flags to pick a layout and a set of buttons. It fills in address, speed
 * and scan details, and attaches security and advanced-settings controllers when a connection
 * needs input. A button press is decoded through mButtons into a NetworkAction sent with arg1
 * 2000; Learn more sends 2001 and every stop sends 2002.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.controller.AdvancedSettingsController;
import org.belbevio.WifiManager.controller.AdvancedSettingsController.OnLearnMoreListener;
import org.belbevio.WifiManager.controller.OnValidationListener;
import org.belbevio.WifiManager.controller.SecurityController;
import org.belbevio.WifiManager.controller.ValidationSender;

public class DlgNetworkAction extends DlgNetwork implements
        DialogInterface.OnClickListener, AdvancedSettingsController.OnLearnMoreListener,
        OnValidationListener
{
    /**
     * Bit flags combined in mButtons; they are separate from the AlertDialog button slot
     * constants.
     */
    private static final int BUTTON_CONNECT = 0x0001;
    private static final int BUTTON_DISCONNECT = 0x0002;
    private static final int BUTTON_FORGET = 0x0004;

    Handler mHandler;
    APStateWatcher mAPStateWatcher;

    AppSettings mSettings;

    /**
     * Remembers the chosen flags, because the positive slot can mean either Connect or Disconnect
     * and onClick must tell them apart.
     */
    private int mButtons;

    private SecurityController mSecurityController;
    private AdvancedSettingsController mAdvancedSettingsController;

    private Button mButtonConnect;

    public DlgNetworkAction(Context context, Handler handler, APList.Item item,
            APStateWatcher watcher, AppSettings settings)
    {
        super(context, item, R.string.ap_actions_caption);

        mHandler = handler;
        mAPStateWatcher = watcher;

        mSettings = settings;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        mHandler.obtainMessage(0x1234, 2002, 0).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Context context = getContext();

        APState apstate = mAPStateWatcher.getState();

        // This dialog's network counts as the current one only when the watcher reports the same
        // SSID; a null watcher SSID matches nothing.
        boolean isSameSsid = (apstate.ssid != null && apstate.ssid.equals(mItem.ssid));
        boolean isLive = (isSameSsid && apstate.state == APState.AP_CONNECTED);
        boolean isAuthError = (isSameSsid && apstate.state == APState.AP_AUTH_ERROR);

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = (wm == null) ? null : wm.getConnectionInfo();

        // A connected state with no connection info is treated as not connected. This also keeps
        // winfo non-null wherever isLive is later true.
        if (isLive)
        {
            if (winfo == null)
            {
                isLive = false;
            }
            else
            {
                // Writes the IP into the APState object returned by the watcher, for display
                // further down.
                apstate.addr = winfo.getIpAddress();
            }
        }

        int layoutResId;
        int buttons;

        // An auth error takes priority over every other case. For known networks: not connected
        // and neither visible nor hidden gives Forget only; otherwise not connected gives Connect
        // and Forget; connected gives Disconnect and Forget. Unknown networks get Connect only.
        // For example, a known network that is out of range and not hidden shows just Forget and
        // Cancel.
        if (isAuthError)
        {
            layoutResId = R.layout.apaction_dialog_auth_error;
            buttons = BUTTON_CONNECT | BUTTON_FORGET;
        }
        else if (mItem.is_known)
        {
            if (!isLive)
            {
                if (!mItem.is_live && !mItem.is_hidden)
                {
                    layoutResId = R.layout.apaction_dialog_known_notvisible;
                    buttons = BUTTON_FORGET;
                }
                else
                {
                    layoutResId = R.layout.apaction_dialog_live;
                    buttons = BUTTON_CONNECT | BUTTON_FORGET;
                }

            }
            else
            {
                layoutResId = R.layout.apaction_dialog_live;
                buttons = BUTTON_DISCONNECT | BUTTON_FORGET;
            }
        }
        else
        {
            layoutResId = R.layout.apaction_dialog_live;
            buttons = BUTTON_CONNECT;
        }

        // Connect and Disconnect share the positive slot, and no branch above sets both.
        if ((buttons & BUTTON_CONNECT) != 0)
            setButton(BUTTON_POSITIVE, context.getString(R.string.connect), this);

        if ((buttons & BUTTON_DISCONNECT) != 0)
            setButton(BUTTON_POSITIVE, context.getString(R.string.disconnect), this);

        if ((buttons & BUTTON_FORGET) != 0)
            setButton(BUTTON_NEUTRAL, context.getString(R.string.forget), this);

        mButtons = buttons;

        // Cancel is always present and leads to no action in onClick.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);

        View v = getLayoutInflater().inflate(layoutResId, null);
        setView(v);

        setCancelable(true);

        // Must come after setButton and setView, and before findViewById and getButton, which need
        // the installed content.
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Address and speed are shown only for the live connection; for any other case both groups
        // are removed.
        if (isLive)
        {
            WifiUtils.setViewVisibility(v, R.id.apaction_group_ipaddr, View.VISIBLE);

            TextView tv = (TextView) v.findViewById(R.id.apaction_ipaddr);
            if (tv != null)
            {
                tv.setText(WifiUtils.formatIpAddress(apstate.addr));
            }

            WifiUtils.setViewVisibility(v, R.id.apaction_group_speed, View.VISIBLE);

            tv = (TextView) findViewById(R.id.apaction_speed);
            if (tv != null)
            {
                // winfo is non-null here because isLive was cleared earlier when it was null.
                tv.setText(WifiUtils.formatLinkSpeed(winfo.getLinkSpeed()));
            }
        }
        else
        {
            WifiUtils.setViewVisibility(v, R.id.apaction_group_ipaddr, View.GONE);
            WifiUtils.setViewVisibility(v, R.id.apaction_group_speed, View.GONE);
        }

        // Visible items show their scan data. Hidden ones show "?" for BSS and channel but still
        // show the level and capabilities.
        if (mItem.is_live)
        {
            TextView tv;

            tv = (TextView) findViewById(R.id.apaction_bss);
            if (tv != null)
            {
                tv.setText(mItem.bss);
            }

            tv = (TextView) findViewById(R.id.apaction_level_text);
            if (tv != null)
            {
                bindSignalLevel(tv);
            }

            tv = (TextView) findViewById(R.id.apaction_channel);
            if (tv != null)
            {
                tv.setText(mItem.channelToText());
            }

            tv = (TextView) findViewById(R.id.apaction_features);
            if (tv != null)
            {
                tv.setText(mItem.getCapsString(context));
            }
        }
        else if (mItem.is_hidden)
        {
            TextView tv;

            tv = (TextView) findViewById(R.id.apaction_bss);
            if (tv != null)
            {
                tv.setText("?");
            }

            tv = (TextView) findViewById(R.id.apaction_level_text);
            if (tv != null)
            {
                bindSignalLevel(tv);
            }

            tv = (TextView) findViewById(R.id.apaction_channel);
            if (tv != null)
            {
                tv.setText("?");
            }

            tv = (TextView) findViewById(R.id.apaction_features);
            if (tv != null)
            {
                tv.setText(mItem.getCapsString(context));
            }
        }

        // An auth error gets a password entry even for a known network. An unknown network that is
        // visible or hidden also gets advanced settings.
        if (isAuthError)
        {
            mSecurityController = new SecurityController(v, this);
            mSecurityController.setSecurityType(mItem.security);
        }
        else if (!mItem.is_known && (mItem.is_live || mItem.is_hidden))
        {
            mSecurityController = new SecurityController(v, this);
            mSecurityController.setSecurityType(mItem.security);

            mAdvancedSettingsController = new AdvancedSettingsController(v, this, this);
        }
        else
        {
            /*
             * Completely hide the security and advanced UI for known networks.
             */
            SecurityController.hideUI(v);
        }

        /*
         * If we have a Connect button, find it and enable validation on it,
         * since sometimes it may need to be disabled.
         */
        if ((buttons & BUTTON_CONNECT) != 0)
        {
            // Assigned after the controllers exist, so validate's null check covers any callbacks
            // they made before this.
            mButtonConnect = getButton(BUTTON_POSITIVE);
            validate();
        }
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Maps the pressed slot back to an action through mButtons. Cancel, or a slot with no
        // matching flag, leaves null and only dismisses.
        NetworkActionType action = null;

        if (which == BUTTON_POSITIVE)
        {
            if ((mButtons & BUTTON_CONNECT) != 0)
            {
                action = NetworkActionType.CONNECT;
            }
            else if ((mButtons & BUTTON_DISCONNECT) != 0)
            {
                action = NetworkActionType.DISCONNECT;
            }
        }
        else if (which == BUTTON_NEUTRAL && (mButtons & BUTTON_FORGET) != 0)
        {
            action = NetworkActionType.FORGET;
        }

        if (action != null)
        {
            NetworkAction result = new NetworkAction();

            result.item = mItem;
            result.type = action;

            // Only a connect carries input. The security controller itself is passed as the
            // password, and the address and proxy come from the advanced settings when they are
            // present.
            if (action == NetworkActionType.CONNECT)
            {
                if (mSecurityController != null)
                {
                    result.password = mSecurityController;
                }
                if (mAdvancedSettingsController != null)
                {
                    result.address = mAdvancedSettingsController.getIPAddress();
                    result.proxy = mAdvancedSettingsController.getProxyConfig();
                }
            }

            // Queued before dismiss, so it comes ahead of the 2002 stop message.
            mHandler.obtainMessage(0x1234, 2000, 0,
                    result).sendToTarget();
        }

        dismiss();
    }

    public void onValidationChanged(ValidationSender sender)
    {
        validate();
    }

    /**
     * Closes this dialog and sends 2001 with no result object.
     */
    public void onLearnMore()
    {
        dismiss();
        mHandler.obtainMessage(0x1234, 2001, 0)
                .sendToTarget();
    }

    /**
     * Connect needs every attached controller to be valid; with none attached, it stays enabled.
     */
    private void validate()
    {
        if (mButtonConnect != null)
        {
            boolean ok = true;

            if (mSecurityController != null)
            {
                ok = mSecurityController.isValid();
            }

            if (ok && mAdvancedSettingsController != null)
            {
                ok = mAdvancedSettingsController.isValid();
            }

            mButtonConnect.setEnabled(ok);
        }
    }

    final void bindSignalLevel(TextView tv)
    {
        // Signal type 0 shows an icon, any other type shows text
        if (mSettings.signalType == 0)
        {
            tv.setText(null);
            tv.setCompoundDrawablesWithIntrinsicBounds(WifiUtils.signalIconRes(mItem.level), 0, 0,
                    0);
        }
        else
        {
            tv.setText(WifiUtils.formatSignal(mItem.level, mSettings.signalType));
            // Clears any icon left from an earlier binding in icon mode.
            tv.setCompoundDrawables(null, null, null, null);
        }

        // setOnClickListener makes the view clickable, so binding the same view again adds the
        // refresh listener only once.
        if (!tv.isClickable())
        {
            tv.setOnClickListener(new SignalRefreshListener(this, tv));
        }
    }
}
