/*
 * Collects a new network's SSID, hidden flag, security settings and advanced IP and proxy
 * settings, and hands them to the handler supplied at construction. The add button starts
 * disabled, and validate enables it only while every part of the input is valid; the security and
 * advanced controllers report changes through onValidationChanged. A valid click sends an
 * AddNetworkRequest without closing the dialog, learn more closes it and sends action 101, and
 * every stop sends action 102. Checking the hidden box opens a warning dialog, which onStop
 * dismisses.
 */
package org.belbevio.WifiManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.controller.AdvancedSettingsController;
import org.belbevio.WifiManager.controller.AdvancedSettingsController.OnLearnMoreListener;
import org.belbevio.WifiManager.controller.OnValidationListener;
import org.belbevio.WifiManager.controller.SecurityController;
import org.belbevio.WifiManager.controller.ValidationSender;

/**
 * Dialog for adding a network; results and closing are reported to the handler as what 0x1234
 * messages with an action code in arg1.
 */
public class DlgAddNetwork extends AlertDialog 
	implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnLearnMoreListener, OnValidationListener {

	private static final int BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE;
	private static final int BUTTON_ADD = DialogInterface.BUTTON_POSITIVE;
	
	private Handler mHandler;
	
	private EditText mSSID;
	private CheckBox mHidden;
	private Spinner mSecuritySpinner;
	
	/**
	 * Each AddNetworkRequest passes on this controller itself as its security part, so the
	 * receiver reads the security settings from it.
	 */
	SecurityController mSecurityController;
	private AdvancedSettingsController mAdvancedSettingsController;
	
	private Button mAddNetworkButton;
	/**
	 * Uptime of the last accepted add click, used to ignore repeat clicks within 500 ms.
	 */
	private long mLastClickTime;
	
	/**
	 * Set while the hidden-network warning is showing; onStop dismisses and clears it.
	 */
	Dialog mDlgHiddenWarning;
	
	public DlgAddNetwork(Context context, Handler handler) {
		super(context);
		
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View content = getLayoutInflater().inflate(R.layout.apaction_dialog_add, null);
		setView(content);
		setTitle(R.string.add_network_title);
		setCancelable(true);
		Context context = getContext();
		setButton(BUTTON_ADD, context.getString(R.string.button_add_network), new AddNetworkClickListener(this));
		setButton(BUTTON_CANCEL, context.getString(android.R.string.cancel), new CancelAddNetworkListener(this));
		// The view and buttons must be set before super.onCreate, and getButton below only returns
		// a button after that call.
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		mAddNetworkButton = getButton(BUTTON_ADD);
		mAddNetworkButton.setEnabled(false); // Enabled once the input validates
		// Replacing the button's own listener means a click no longer goes through the dialog's
		// handler. The dialog therefore stays open, and this button does not run the
		// AddNetworkClickListener set above.
		mAddNetworkButton.setOnClickListener(this);
		
		mSSID = (EditText) findViewById(R.id.edit_ssid);
		mSSID.addTextChangedListener(new SsidTextWatcher(this));
		
		mHidden = (CheckBox) findViewById(R.id.button_hidden_network);
		
		mSecuritySpinner = (Spinner) findViewById(R.id.spinner_security);
		mSecuritySpinner.setOnItemSelectedListener(new SecuritySelectedListener(this));
		mSecuritySpinner.setSelection(0);
		
		mSecurityController = new SecurityController(content, this);
		mAdvancedSettingsController = new AdvancedSettingsController(content, this, this);
	}

	protected void onStart() {
		super.onStart();
		
		// Attached here rather than in onCreate, so check changes made before the dialog starts do
		// not open the warning.
		mHidden.setOnCheckedChangeListener(this);
	}

	protected void onStop() {
		super.onStop();
		
		if (mDlgHiddenWarning != null) {
			mDlgHiddenWarning.dismiss();
			mDlgHiddenWarning = null;
		}
		
		mHandler.sendMessage(
				Message.obtain(mHandler, 0x1234, 
						102, 0));
	}

	// ----------------------------------------------------------------
	// Hidden network checkbox
	// ----------------------------------------------------------------
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mHidden == buttonView) {
			// Unchecking the box shows nothing.
			if (isChecked) {
				Builder builder = new AlertDialog.Builder(buttonView.getContext());
				builder.setCancelable(true);
				builder.setNeutralButton(android.R.string.ok, new HiddenWarningOkListener(this));
				builder.setMessage(R.string.hidden_ssid_warning);
				
				mDlgHiddenWarning = builder.create();
				mDlgHiddenWarning.setOnCancelListener(new HiddenWarningCancelListener(this));
				mDlgHiddenWarning.show();
			}
		}
	}
	
	// ----------------------------------------------------------------
	// Callback from validatable view
	// ----------------------------------------------------------------
	
	@Override
	public void onValidationChanged(ValidationSender sender) {
		validate();
	}

	// ----------------------------------------------------------------
	// Callback for learnmore
	// ----------------------------------------------------------------
	
	@Override
	public void onLearnMore() {
		dismiss();
		// dismiss also runs onStop, so the handler receives action 102 as well as this 101.
		mHandler.obtainMessage(0x1234, 
				101, 0).sendToTarget();
	}
	
	// ----------------------------------------------------------------
	// Click listener
	// ----------------------------------------------------------------
	
	@Override
	public void onClick(View v) {
		if (mAddNetworkButton == v) {
			long now = SystemClock.uptimeMillis();
			
			// Example: a click accepted at 10000 ms blocks further clicks up to 10499, and a click
			// at 10500 passes because 10000 <= 10000.
			if (mLastClickTime <= now - 500) {
				mLastClickTime = now;
				
				AddNetworkRequest addNetworkRequest = new AddNetworkRequest();
				addNetworkRequest.ssid = mSSID.getText().toString();
				addNetworkRequest.hidden = mHidden.isChecked();
				addNetworkRequest.security = mSecurityController;
				addNetworkRequest.ipAddress = mAdvancedSettingsController.getIPAddress();
				addNetworkRequest.proxyConfig = mAdvancedSettingsController.getProxyConfig();
				addNetworkRequest.dialog = this;
				
				mHandler.obtainMessage(0x1234, 
						100, 0, addNetworkRequest).sendToTarget();
			}
		}
	}
	
	// ----------------------------------------------------------------
	// Validation
	// ----------------------------------------------------------------

	final void validate() {
		// The checks run in order and stop at the first failure: a non-empty SSID, then the
		// security settings, then the advanced settings.
		boolean rc = mSSID.length() != 0;
		
		if (rc) {
			rc = mSecurityController.isValid();
		}
		
		if (rc) {
			rc = mAdvancedSettingsController.isValid();
		}

		mAddNetworkButton.setEnabled(rc);
	}
}
