/*
 * Binds the proxy server, port and exclusion fields and turns them into a ProxyConfig. Each text
 * change notifies the OnValidationListener. Since isValid just runs validate, the form counts as
 * valid exactly when validate returns a config.
 */
package org.belbevio.WifiManager.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.ProxyConfig;

public class ProxyConfigController implements TextWatcher, ValidationSender {
	private OnValidationListener mListener;
	private EditText mEdServer;
	private EditText mEdPort;
	private EditText mEdExclude;
	
	public ProxyConfigController(View root, OnValidationListener listener, ProxyConfig initial) {
		mListener = listener;
		
		mEdServer = (EditText) root.findViewById(R.id.advanced_proxy_server);
		mEdPort = (EditText) root.findViewById(R.id.advanced_proxy_port);
		mEdExclude = (EditText) root.findViewById(R.id.advanced_proxy_exclude);
		
		// NONE, like null, leaves the fields empty. Watchers are added afterward, so prefilling
		// sends no notification.
		if (initial != null && initial != ProxyConfig.NONE) {
			mEdServer.setText(initial.host);
			mEdPort.setText(String.valueOf(initial.port));
			mEdExclude.setText(initial.exclude);
		}
		
		mEdServer.addTextChangedListener(this);
		mEdPort.addTextChangedListener(this);
		mEdExclude.addTextChangedListener(this);
	}
	
	@Override
	public boolean isValid() {
		return validate() != null;
	}

	/**
	 * Requires a non-blank host and a nonzero port; exclusions stay optional and are null when
	 * blank. A port that fails to parse, such as abc, is ignored, so rc.port keeps the value the
	 * new ProxyConfig started with, and null is returned unless that value is nonzero. An explicit
	 * port 0 also gives null.
	 */
	public ProxyConfig validate() {
		final ProxyConfig rc = new ProxyConfig();
		
		rc.host = getEditText(mEdServer);
		if (rc.host != null) {
			String portStr = getEditText(mEdPort);
			if (portStr != null) {
				try {
					rc.port = Integer.parseInt(portStr);
				} catch (NumberFormatException ex) {
					// ignored
				}
			}
			
			if (rc.port != 0) {
				rc.exclude = getEditText(mEdExclude);
				return rc;
			}
		}
		
		return null;
	}

	/**
	 * Returns the trimmed text, or null for empty or whitespace-only input, so blank fields read
	 * as absent.
	 */
	private String getEditText(EditText ed) {
		CharSequence text = ed.getText();
		if (text == null || text.length() == 0) {
			return null;
		}
		String tmp = text.toString().trim();
		if (tmp.length() == 0) {
			return null;
		}
		return tmp;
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
	}

}
