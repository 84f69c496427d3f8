/*
 * Binds the five IPv4 fields of a static address form and validates them into an IPAddress. It
 * also suggests gateway and DNS values derived from the address and netmask. Each text change
 * notifies the OnValidationListener, which may then call isValid or validate; both reparse all
 * fields every time. Suggestions are computed on the first focus of a gateway or DNS field and
 * cached in mGatewayDnsAdapter until the address or netmask text changes. Address, netmask,
 * gateway and DNS 1 are required; DNS 2 may be empty.
 */
package org.belbevio.WifiManager.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.IPAddress;
import org.belbevio.WifiManager.IpKeyListener;

public class IPAddressController implements TextWatcher, View.OnFocusChangeListener, ValidationSender {
	private static final String[] COMMON_NET_MASKS = new String[] {
			"255.255.255.0", "255.255.0.0", "255.0.0.0"
	};
	
	/**
	 * A distinct String instance used as a sentinel and compared with ==. No text a user types,
	 * even with the same characters, can be mistaken for it.
	 */
	private static final String NOT_VALID = new String("- not valid -");
	
	private Context mContext;
	private OnValidationListener mListener;
	private EditText mEdAddress;
	private AutoCompleteTextView mEdNetMask;
	private AutoCompleteTextView mEdGateway;
	private AutoCompleteTextView mEdDns1;
	private AutoCompleteTextView mEdDns2;
	
	private ArrayAdapter mGatewayDnsAdapter;
	
	public IPAddressController(View root, OnValidationListener listener, IPAddress initial) {
		mContext = root.getContext();
		mListener = listener;
		
		boolean useIpKeyListener = false;
		
		// The IP key listener applies in portrait or when a hardware keyboard is exposed. In
		// landscape with the hard keyboard hidden, the fields keep their default key listener.
		final Configuration config = mContext.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT
			|| config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			useIpKeyListener = true;
		}
		
		mEdAddress = (EditText) root.findViewById(R.id.advanced_network_address);
		mEdNetMask = (AutoCompleteTextView) root.findViewById(R.id.advanced_network_netmask);
		mEdNetMask.setAdapter(new ArrayAdapter<String>(mContext, R.layout.netmask_adapter_view, COMMON_NET_MASKS));
		mEdGateway = (AutoCompleteTextView) root.findViewById(R.id.advanced_network_gateway);
		mEdDns1 = (AutoCompleteTextView) root.findViewById(R.id.advanced_network_dns_1);
		mEdDns2 = (AutoCompleteTextView) root.findViewById(R.id.advanced_network_dns_2);
		
		if (useIpKeyListener) {
			final IpKeyListener ipKeyListener = IpKeyListener.getInstance();
			
			mEdAddress.setKeyListener(ipKeyListener);
			mEdNetMask.setKeyListener(ipKeyListener);
			mEdGateway.setKeyListener(ipKeyListener);
			mEdDns1.setKeyListener(ipKeyListener);
			mEdDns2.setKeyListener(ipKeyListener);
		}
		
		mEdGateway.setOnFocusChangeListener(this);
		mEdDns1.setOnFocusChangeListener(this);
		mEdDns2.setOnFocusChangeListener(this);
		
		// DYNAMIC, like null, leaves every field empty.
		if (initial != null && initial != IPAddress.DYNAMIC) {
			mEdAddress.setText(initial.address);
			mEdNetMask.setText(initial.netmask);
			mEdGateway.setText(initial.gateway);
			mEdDns1.setText(initial.dns1);
			mEdDns2.setText(initial.dns2);
		}
		
		// Watchers are attached after the initial setText calls, so prefilling fires no validation
		// callbacks.
		mEdAddress.addTextChangedListener(this);
		mEdNetMask.addTextChangedListener(this);
		mEdGateway.addTextChangedListener(this);
		mEdDns1.addTextChangedListener(this);
		mEdDns2.addTextChangedListener(this);
	}

	@Override
	public boolean isValid() {
		return validate() != null;
	}
	
	public IPAddress validate() {
		final String address = validateAddress(mEdAddress, true);
		if (address == NOT_VALID) {
			return null;
		}
		final String netmask = validateAddress(mEdNetMask, true);
		if (netmask == NOT_VALID) {
			return null;
		}
		final String gateway = validateAddress(mEdGateway, true);
		if (gateway == NOT_VALID) {
			return null;
		}
		final String dns1 = validateAddress(mEdDns1, true);
		if (dns1 == NOT_VALID) {
			return null;
		}
		final String dns2 = validateAddress(mEdDns2, false);
		if (dns2 == NOT_VALID) {
			return null;
		}
		
		final IPAddress rc = new IPAddress();
		
		rc.address = address;
		rc.netmask = netmask;
		rc.gateway = gateway;
		rc.dns1 = dns1;
		rc.dns2 = dns2;
		
		return rc;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Builds the suggestions only on gaining focus, only when none are cached, and only when
		// both address and netmask parse. Otherwise the fields keep whatever adapter they already
		// have.
		if (hasFocus) {
			if (mGatewayDnsAdapter == null) {
				if (v == mEdGateway || v == mEdDns1 || v == mEdDns2) {
					final String address = mEdAddress.getText().toString().trim();
					final String netmask = mEdNetMask.getText().toString().trim();
					
					final int[] addrVals = parseAddress(address);
					final int[] maskVals = parseAddress(netmask);
		
					if (addrVals != null && maskVals != null) {
						final String[] res = new String[2];
		
						int[] rc = new int[4];
		
						// Network address with the lowest bit set
						rc[0] = addrVals[0] & maskVals[0];
						rc[1] = addrVals[1] & maskVals[1];
						rc[2] = addrVals[2] & maskVals[2];
						rc[3] = addrVals[3] & maskVals[3];
						rc[3] |= 0x01;
						res[0] = formatAddr(rc);
		
						// Broadcast address with the lowest bit cleared
						rc[0] = (addrVals[0] & maskVals[0] | ~maskVals[0]) & 0xff;
						rc[1] = (addrVals[1] & maskVals[1] | ~maskVals[1]) & 0xff;
						rc[2] = (addrVals[2] & maskVals[2] | ~maskVals[2]) & 0xff;
						rc[3] = (addrVals[3] & maskVals[3] | ~maskVals[3]) & 0xff;
						rc[3] &= 0xfe;
						res[1] = formatAddr(rc);
		
						mGatewayDnsAdapter = new ArrayAdapter<String>(mContext, R.layout.netmask_adapter_view, res);
						mEdGateway.setAdapter(mGatewayDnsAdapter);
						mEdDns1.setAdapter(mGatewayDnsAdapter);
						mEdDns2.setAdapter(mGatewayDnsAdapter);
					}
				}
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		mListener.onValidationChanged(this);
		
		// Only address or netmask edits clear the cache. The adapter already set on the three
		// fields stays until a later focus builds a new one.
		if (s == mEdAddress.getText() || s == mEdNetMask.getText()) {
			mGatewayDnsAdapter = null;
		}
	}
	
	/**
	 * Returns the trimmed text, null for an empty optional field, or NOT_VALID. Text of only
	 * spaces is not empty, but it trims to an empty string that parseAddress rejects, so it is
	 * NOT_VALID even when the field is optional.
	 */
	private String validateAddress(EditText ed, boolean required) {
		boolean okay = !required;
		String value = null;
		
		final Editable text = ed.getText();
		
		if (text != null && text.length() != 0) {
			value = text.toString().trim();
			okay = parseAddress(value) != null;
		}
		
		return okay ? value : NOT_VALID;
	}
	
	/**
	 * Returns four octets from 0 to 255, or null. For example, 1.2.3 ends with index 3 and
	 * 1.2.3.4.5 reaches index 4 on its fifth part, so both give null. An empty part as in 1..2.3,
	 * or a part with a space, makes parseInt throw, which also gives null. A part of -1 parses but
	 * fails the range check.
	 */
	private int[] parseAddress(String s) {
		int[] rc = null;

		if (s.length() != 0) {
			final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('.');
			splitter.setString(s);
			int index = 0;

			try {
				rc = new int[4];
				
				for (final String part : splitter) {
					int val = Integer.parseInt(part);
					if (index >= 4 || val < 0 || val > 255) {
						rc = null;
						break;
					}
					rc[index++] = val;
				}
			} catch (NumberFormatException ex) {
				index = 0;
				rc = null;
			}
			
			if (index != 4) {
				rc = null;
			}
		}
		
		return rc;
	}
	
	private String formatAddr(int[] vals) {
		return String.format("%d.%d.%d.%d", vals[0], vals[1], vals[2], vals[3]);
	}
}
