/*
 * Drives the security section of a Wi-Fi network form. It shows or hides the password and EAP
 * views for a numeric security type, checks whether the input is complete, and writes the chosen
 * settings into a WifiConfiguration. The key management set in setNetworkSecurity shows the types:
 * 0 is open, 1 is WEP, 2 is WPA pre-shared key and 3 is EAP. setSecurityType must run first,
 * because it stores the type and the EapCompat instance that isValid, the spinner fill and the
 * install button rely on. Type changes and password edits call the listener's onValidationChanged
 * so the caller can re-query isValid.
 */
package org.belbevio.WifiManager.controller;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.EapCompat;
import org.belbevio.WifiManager.EapConfigKey;
import org.belbevio.WifiManager.WifiUtils;

/**
 * Registered as the text watcher on the password field, the check listener on the show-password
 * box and the click listener on the install-certificate button, so all three callbacks arrive
 * here.
 */
public class SecurityController implements
		TextWatcher,
		OnClickListener,
		OnCheckedChangeListener, ValidationSender {
	private static final String TAG = "SecurityController";
	/**
	 * View IDs that are shown together only when type 3 is selected and EapCompat is available;
	 * setSecurityType and hideUI toggle them as one group.
	 */
	private static final int[] ID_LIST_EAP = {
			R.id.auth_group_eap_1,
			R.id.auth_group_eap_2,
			R.id.label_eap_ca_cert,
			R.id.edit_eap_ca_cert,
			R.id.label_eap_user_cert,
			R.id.edit_eap_user_cert,
			R.id.button_eap_install_cert,
			R.id.label_eap_identity,
			R.id.edit_eap_identity,
			R.id.label_eap_anonymous_identity,
			R.id.edit_eap_anonymous_identity
	};
	/**
	 * Shown in place of the EAP views when type 3 is chosen but EapCompat.getInstance returns
	 * null.
	 */
	private static final int[] ID_LIST_EAP_ERROR = {
			R.id.auth_group_eap_error
	};
	private static final int[] ID_LIST_PASSWORD = {
			R.id.auth_group_password_1,
			R.id.auth_group_password_2
	};
	
	private Context mContext;
	private OnValidationListener mListener;

	private View mContent;
	/**
	 * Starts at -1, so the first setSecurityType call always differs from it and applies
	 * visibility; isValid rejects -1 through its default case.
	 */
	private int mSecurity;

	private EditText mEditPassword;
	private CheckBox mCheckShowPassword;

	private Spinner mSpinnerEapMethod;
	private Spinner mSpinnerEapPhase2;
	private Spinner mSpinnerEapCaCert;
	private Spinner mSpinnerEapUserCert;
	private EditText mEditEapCaCert;
	private EditText mEditEapUserCert;
	private Button mButtonEapInstallCert;
	private EditText mEditEapIdentity;
	private EditText mEditEapAnonymousIdentity;
	/**
	 * Set once the certificate spinners are filled, so later switches back to type 3 do not
	 * rebuild their adapters.
	 */
	private boolean mEapSpinnersFilled;
	/**
	 * Assigned only when the type changes to 3; isValid and onClick read it.
	 */
	private EapCompat mEapCompat;

	public SecurityController(View content, OnValidationListener l) {
	    mContent = content;
	    mContext = content.getContext();
	    mSecurity = -1;
	    
	    mListener = l;
	    
	    mEditPassword = (EditText) content.findViewById(R.id.apaction_password);
	    mEditPassword.addTextChangedListener(this);
	    
	    mCheckShowPassword = (CheckBox) content.findViewById(R.id.apaction_show_password);
	    mCheckShowPassword.setOnCheckedChangeListener(this);

	    mSpinnerEapMethod = (Spinner) content.findViewById(R.id.spinner_eap_method);
	    mSpinnerEapPhase2 = (Spinner) content.findViewById(R.id.spinner_eap_phase2);
	    mEditEapCaCert = (EditText) content.findViewById(R.id.edit_eap_ca_cert);
	    mEditEapUserCert = (EditText) content.findViewById(R.id.edit_eap_user_cert);
	    mButtonEapInstallCert = (Button) content.findViewById(R.id.button_eap_install_cert);
	    mButtonEapInstallCert.setOnClickListener(this);
	    mEditEapIdentity = (EditText) content.findViewById(R.id.edit_eap_identity);
	    mEditEapAnonymousIdentity = (EditText) content.findViewById(R.id.edit_eap_anonymous_identity);
	}
	
	/**
	 * Acts only when the type changes, so selecting the same type again neither toggles views nor
	 * notifies the listener.
	 */
	public void setSecurityType(int security) {
		if (mSecurity != security) {
			mSecurity = security;
			
			// Every type except open uses the password field
			boolean showPassword = mSecurity != 0;
			
			if (mSecurity == 3) {
				mEapCompat = EapCompat.getInstance();
				
				if (mEapCompat != null) {
					if (!mEapSpinnersFilled) {
						mEapSpinnersFilled = true;
						
						fillEapCertificateSpinner(mSpinnerEapCaCert, "CACERT_");
						fillEapCertificateSpinner(mSpinnerEapUserCert, "USRPKEY_");
					}
					
					WifiUtils.setViewsVisible(mContent, ID_LIST_EAP, true);
				}
				else {
					WifiUtils.setViewsVisible(mContent, ID_LIST_EAP, false);
					WifiUtils.setViewsVisible(mContent, ID_LIST_EAP_ERROR, true);
					// Without EapCompat the EAP form cannot be saved, so the password field is
					// hidden along with it.
					showPassword = false;
				}
			}
			else {
				WifiUtils.setViewsVisible(mContent, ID_LIST_EAP, false);
				WifiUtils.setViewsVisible(mContent, ID_LIST_EAP_ERROR, false);
			}
			
			WifiUtils.setViewsVisible(mContent, ID_LIST_PASSWORD, showPassword);
			mListener.onValidationChanged(this);
		}
	}
	
	/**
	 * Fills the form from a saved configuration. Call it after setSecurityType, because mSecurity
	 * decides the label text and whether EAP fields are loaded.
	 */
	public void setCurrentValues(WifiConfiguration config) {
		if (mSecurity != 0) {
			TextView text = (TextView) mContent.findViewById(R.id.label_auth_type);
			text.setVisibility(View.VISIBLE);
			
			String type = WifiUtils.getAuthFeatureName(mContext, mSecurity);
			text.setText(type);
		}
		
		if (mSecurity == 3 && config != null) {
			EapCompat compat = EapCompat.getInstance();
			
			if (compat != null) {
				try {
					String value;
					
					
					value = compat.getConfigValue(config, EapConfigKey.eap);
					setSpinnerValue(mSpinnerEapMethod, value, false);
					
					
					value = compat.getConfigValue(config, EapConfigKey.phase2);
					// Phase 2 is stored with an auth= prefix, e.g. "auth=PAP"; stripping the
					// prefix gives "PAP" to match against the spinner items.
					if (value != null && value.startsWith("auth=")) {
						value = value.substring("auth=".length());
					}
					setSpinnerValue(mSpinnerEapPhase2, value, true);
					
					
					value = compat.getConfigValue(config, EapConfigKey.ca_cert);
					setKeystoreEditValue(mEditEapCaCert, value, "CACERT_");

					
					value = compat.getConfigValue(config, EapConfigKey.client_cert);
					// The user certificate is read back from client_cert, which setNetworkSecurity
					// writes with the USRCERT_ prefix.
					setKeystoreEditValue(mEditEapUserCert, value, "USRCERT_");


					value = compat.getConfigValue(config, EapConfigKey.identity);
					mEditEapIdentity.setText(value);

					
					value = compat.getConfigValue(config, EapConfigKey.anonymous_identity);
					mEditEapAnonymousIdentity.setText(value);
					
					
					value = compat.getConfigValue(config, EapConfigKey.password);
					mEditPassword.setText(value);
				}
				catch (Exception x) {
					Log.e(TAG, "Unable to initialize EAP UI", x);
				}
			}
		}
	}
	
	public int getSecurityType() {
		return mSecurity;
	}
	
	/**
	 * Static, needing only the content view and no controller instance.
	 */
	public static void hideUI(View content) {
		WifiUtils.setViewsVisible(content, ID_LIST_EAP, false);
		WifiUtils.setViewsVisible(content, ID_LIST_EAP_ERROR, false);
		WifiUtils.setViewsVisible(content, ID_LIST_PASSWORD, false);
	}

	
	/**
	 * Type 3 checks no EAP fields; it is valid as soon as setSecurityType has found EapCompat.
	 */
	public boolean isValid() {
		boolean result = true;
		
		switch (mSecurity) {
		case 0:
			result = true;
			break;
		case 1:
		case 2:
			if (mEditPassword.length() == 0) {
				result = false;
			}
			break;
		case 3:
			if (mEapCompat == null) {
				result = false;
			}
			break;
		default:
			result = false;
			break;
		}
		
		return result;
	}

	
	public String getPassword() {
    	return mEditPassword.getText().toString();
	}

	/**
	 * Returns false only for type 3, when EapCompat is missing or a field write throws; every
	 * other value, including an unknown type, falls through the switch to true.
	 */
	public boolean setNetworkSecurity(WifiConfiguration config) {
		switch (mSecurity) {
		case 0:
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			break;
		case 1: {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(GroupCipher.WEP40);
			config.allowedGroupCiphers.set(GroupCipher.WEP104);

			final String password = getPassword();
			// A hex key such as "0A1B2C3D4E" is stored as is; any other text, e.g. "abcde",
			// becomes "\"abcde\"" and is treated as an ASCII key.
			if (isHexWepKey(password)) {
				config.wepKeys[0] = password;
			}
			else {
				config.wepKeys[0] = '\"' + password + '\"';
			}

			// The key always goes in slot 0, and that slot is used for transmit.
			config.wepTxKeyIndex = 0;
			break;
		}
		case 2: {
			config.allowedProtocols.set(Protocol.RSN);
			config.allowedProtocols.set(Protocol.WPA);
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(GroupCipher.CCMP);
			config.allowedGroupCiphers.set(GroupCipher.TKIP);

			final String password = getPassword();
			// A 64-character hex string is passed unquoted as a raw key; anything else, e.g. an
			// 8-character passphrase, is wrapped in double quotes.
			if (isHexWpaKey(password)) {
				config.preSharedKey = password;
			} else {
				config.preSharedKey = '\"' + password + '\"';
			}
			break;
		}
		case 3: {
			EapCompat compat = EapCompat.getInstance();

			if (compat == null) {
				return false;
			}
			
			config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
			config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
			
			try {
				compat.setConfigValue(config, EapConfigKey.eap, (String) mSpinnerEapMethod.getSelectedItem());
				
				// Position 0 clears phase 2; any other item is written back with the auth= prefix
				// that setCurrentValues strips.
				compat.setConfigValue(config, EapConfigKey.phase2,
						mSpinnerEapPhase2.getSelectedItemPosition() == 0 ? "" :
						"auth=" + mSpinnerEapPhase2.getSelectedItem());
				
				if (mSpinnerEapCaCert != null) {
					compat.setConfigValue(config, EapConfigKey.ca_cert,
							mSpinnerEapCaCert.getSelectedItemPosition() == 0 ? "" :
							"keystore://CACERT_"
								+ (String) mSpinnerEapCaCert.getSelectedItem());
				}
				else {
					String value = mEditEapCaCert.getText().toString().trim();
					compat.setConfigValue(config, EapConfigKey.ca_cert, value.length() == 0 ? "" :
						("keystore://CACERT_" + value));
				}
				
				String userSelectedName;
				if (mSpinnerEapUserCert != null) {
					userSelectedName = mSpinnerEapUserCert.getSelectedItemPosition() == 0 ? null :
						(String) mSpinnerEapUserCert.getSelectedItem();
				}
				else {
					// A whitespace-only entry trims to empty and is then turned into null, so it
					// clears the certificate like an empty field.
					Editable allText = mEditEapUserCert.getText();
					userSelectedName = allText == null || allText.length() == 0 ? null :
						allText.toString().trim();
					if (userSelectedName != null) {
						if (userSelectedName.length() == 0) {
							userSelectedName = null;
						}
					}
				}
				
				if (userSelectedName != null) {
					compat.setConfigValue(config, EapConfigKey.client_cert,
							"keystore://USRCERT_"
								+ userSelectedName);

					if (compat.hasConfigKey(config, EapConfigKey.private_key)) {
						compat.setConfigValue(config, EapConfigKey.private_key,
								"keystore://USRPKEY_"
									+ userSelectedName);
					}
					else if (compat.hasConfigKey(config, EapConfigKey.key_id)) {
						compat.setConfigValue(config, EapConfigKey.key_id,
								"USRPKEY_" + userSelectedName);
						compat.setConfigValue(config, EapConfigKey.engine, "1");
						compat.setConfigValue(config, EapConfigKey.engine_id, "keystore");
					}
				}
				else {
					compat.setConfigValue(config, EapConfigKey.client_cert, "");
					if (compat.hasConfigKey(config, EapConfigKey.private_key)) {
						compat.setConfigValue(config, EapConfigKey.private_key, "");
					}
					else if (compat.hasConfigKey(config, EapConfigKey.key_id)) {
						compat.setConfigValue(config, EapConfigKey.key_id, "");
						compat.setConfigValue(config, EapConfigKey.engine, "0");
						compat.setConfigValue(config, EapConfigKey.engine_id, "");
					}
				}
				
				compat.setConfigValue(config, EapConfigKey.identity,
						mEditEapIdentity.length() == 0 ? "" : mEditEapIdentity.getText().toString());

				compat.setConfigValue(config, EapConfigKey.anonymous_identity,
						mEditEapAnonymousIdentity.length() == 0 ? "" : mEditEapAnonymousIdentity.getText().toString());

				// An empty field is not written, so a blank password leaves the config's existing
				// password value untouched.
				if (mEditPassword.length() != 0) {
					compat.setConfigValue(config, EapConfigKey.password,
							mEditPassword.getText().toString());
				}
			}
			catch (Exception x) {
				Log.e(TAG, "Unable to set enterprise fields", x);
				return false;
			}
			break;
		}
		}
		
		return true;
	}

	/**
	 * True only for 10, 26 or 58 characters that are all hex digits in either case; "0A1b2C3d4E"
	 * qualifies, while "0A1b2C3d4G" fails on its last character.
	 */
	private boolean isHexWepKey(String password) {
		boolean result = false;
		
		if (password != null) {
			final int len = password.length();
			
			if (len == 10 || len == 26 || len == 58) {
				result = true;

				for (int i=0;i < len;i++) {
					char ch = password.charAt(i);
					if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f')
							|| (ch >= 'A' && ch <= 'F')) {
						continue;
					}
					result = false;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Same test as isHexWepKey, but only a length of 64 is accepted.
	 */
	private boolean isHexWpaKey(String password) {
		boolean result = false;
		
		if (password != null) {
			final int len = password.length();
			
			if (len == 64) {
				result = true;
				
				for (int i=0;i < len;i++) {
					char ch = password.charAt(i);
					if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f')
							|| (ch >= 'A' && ch <= 'F')) {
						continue;
					}
					result = false;
					break;
				}
			}
		}
		
		return result;
	}	

	/**
	 * Item 0 is always the not-specified label, followed by the aliases EapCompat lists for the
	 * prefix. With no aliases only the label remains, so position 0 always means no certificate.
	 */
	private void fillEapCertificateSpinner(Spinner spinner, String prefix) {
		if (spinner != null) {
			String notSpecified = mContext.getString(R.string.spinner_eap_not_specified);
			String[] names = mEapCompat.getCertificateAliases(prefix);
			
			String[] items;
			if (names == null || names.length == 0) {
				items = new String[] { notSpecified };
			}
			else {
				items = new String[names.length + 1];
				items[0] = notSpecified;
				System.arraycopy(names, 0, items, 1, names.length);
			}

			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence> (
					mContext, android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
	}
	
	/**
	 * Selects the first item equal to value and leaves the selection unchanged if none matches. An
	 * empty phase 2 goes straight to position 0, while an empty EAP method is searched for as an
	 * empty string.
	 */
	private void setSpinnerValue(Spinner spinner, String value, boolean isPhase2) {
    	if (TextUtils.isEmpty(value)) {
			if (isPhase2) {
				spinner.setSelection(0, false);
				return;
			}
			else {
				value = "";
			}
		}
		
		SpinnerAdapter adapter = spinner.getAdapter();
		final int count = adapter.getCount();
		
		for (int i=0;i < count;i++) {
			Object item = adapter.getItem(i);
			if (value.equals(item)) {
				spinner.setSelection(i, false);
				break;
			}
		}
	}
	
	private void setKeystoreEditValue(EditText e, String value, String type) {
		if (TextUtils.isEmpty(value)) {
			e.setText(null);
		}
		else {
			type = "keystore://" + type;
			e.setText(value.startsWith(type) ? value.substring(type.length()) : value);
		}
	}


	
	/**
	 * Each password edit asks the listener to re-check validity; this matters for types 1 and 2,
	 * where an empty password is invalid.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mListener.onValidationChanged(this);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {
	}


	
	/**
	 * Changing the input type toggles masking and leaves the typed text in place.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mCheckShowPassword == buttonView) {
    		if (isChecked) {
    			mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT
    					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    		}
    		else {
    			mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT
    					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
    		}
    	}		
	}


	
	/**
	 * Does nothing until a type-3 selection has obtained EapCompat.
	 */
	public void onClick(View v) {
		if (mButtonEapInstallCert == v) {
			if (mEapCompat != null) {
				mEapCompat.installCertificate(mContext);
			}
		}
	}


}
