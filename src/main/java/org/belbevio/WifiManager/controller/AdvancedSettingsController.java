/*
 * Drives the advanced section of a network dialog. A show checkbox reveals a static-IP option and,
 * when NetworkConnector.isHoneycomb() is true, a proxy option. Each option expands its own field
 * group, which IPAddressController or ProxyConfigController handles. While mIsAllowed is false,
 * the static option is shown disabled and a purchase promo appears instead. Each checkbox change
 * and each child validation change is reported to the outer OnValidationListener, which can then
 * call isValid, getIPAddress and getProxyConfig.
 */
package org.belbevio.WifiManager.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.APList;
import org.belbevio.WifiManager.ApFilter;
import org.belbevio.WifiManager.IPAddress;
import org.belbevio.WifiManager.NetworkConnector;
import org.belbevio.WifiManager.ProxyConfig;

public class AdvancedSettingsController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnValidationListener, ValidationSender {
	private Context mContext;
	private OnValidationListener mValidationListener;
	private OnLearnMoreListener mLearnMoreListener;
	
	private CheckBox mAdvancedShow;
	
	private CheckBox mAssignStatic;
	private ViewGroup	mAssignStaticGroup;
	
	private IPAddressController	mAddressController;
	
	private CheckBox mAssignProxy;
	private ViewGroup	mAssignProxyGroup;
	
	private ProxyConfigController mProxyConfigController;
	
	private View mPurchasePromo;
	private Button mPurchaseButton;
	
	ScrollView mScrollView;
	/**
	 * This is posted after a box is checked, so the dialog scrolls to reveal the fields that just
	 * became visible.
	 */
	private Runnable mScrollToBottomRunnable;
	
	/**
	 * Gates the static and proxy options. It is set true directly when isHoneycomb() holds;
	 * otherwise only the billing check's good() callback sets it.
	 */
	boolean mIsAllowed;
	
	public interface OnLearnMoreListener {
		public void onLearnMore();
	}

	public AdvancedSettingsController(View root, OnValidationListener validationListener, OnLearnMoreListener learnMoreListener) {
		mContext = root.getContext();
		this.mValidationListener = validationListener;
		this.mLearnMoreListener = learnMoreListener;
		
		final View advancedGroup = root.findViewById(R.id.apaction_advanced_group);
		advancedGroup.setVisibility(View.VISIBLE);
		
		mAdvancedShow = (CheckBox) root.findViewById(R.id.apaction_advanced_show);
		mAdvancedShow.setOnCheckedChangeListener(this);
		
		// Static IP
		mAssignStatic = (CheckBox) root.findViewById(R.id.apaction_ip_static);
		mAssignStatic.setOnCheckedChangeListener(this);
		mAssignStaticGroup = (ViewGroup) root.findViewById(R.id.apaction_ip_static_group);
		
		// The controller is created with no initial address, so its fields start empty. Its
		// changes come back through onValidationChanged below.
		mAddressController = new IPAddressController(root, this, null);
		
		mScrollView = (ScrollView) root.findViewById(R.id.dlg_scroll_root);
		
		mScrollToBottomRunnable = new Runnable() {
			@Override
			public void run() {
				// 32767 is just a large y value; smoothScrollTo limits it to the scrollable range,
				// so the view lands at the bottom.
				mScrollView.smoothScrollTo(0, 32767);
			}
		};
       // Proxy
        if (NetworkConnector.isHoneycomb()) {
            mIsAllowed = true;
            
            // Proxy views are looked up only in this branch. Otherwise mAssignProxy stays null,
            // which is why every proxy check tests it first.
            mAssignProxy = (CheckBox) root.findViewById(R.id.apaction_proxy);
            mAssignProxyGroup = (ViewGroup) root.findViewById(R.id.apaction_proxy_group);
            mAssignProxy.setOnCheckedChangeListener(this);
            
            mProxyConfigController = new ProxyConfigController(root, this, null);
		} else {
			if (!mIsAllowed) {
				// Only the good() callback sets mIsAllowed; bad() leaves the options locked. Until
				// good() runs, toggling the show box takes the purchase-promo path.
				APList.checkBilling(mContext, new ApFilter() {
					@Override
					public void good() {
						mIsAllowed = true;
					}

					@Override
					public void bad() {
					}
				});
			}
		}

		mPurchasePromo = root.findViewById(R.id.apaction_advanced_purchase_promo);
		
		mPurchaseButton = (Button) root.findViewById(R.id.apaction_advanced_purchase_button);
		mPurchaseButton.setOnClickListener(this);
	}
	
	/**
	 * Returns null both when static IP is not selected and when a required field fails validation,
	 * so null alone does not tell the two apart.
	 */
	public IPAddress getIPAddress() {
		if (mAdvancedShow.isChecked() && mAssignStatic.isChecked()) {
			return mAddressController.validate();
		}
		return null;
	}

	/**
	 * The null check covers dialogs where the proxy views were never bound.
	 */
	public ProxyConfig getProxyConfig() {
		if (mAdvancedShow.isChecked() && mAssignProxy != null && mAssignProxy.isChecked()) {
			return mProxyConfigController.validate();
		}
		return null;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With the show box, each option's group expands only if that option is also checked.
		// Hiding the section collapses the groups but keeps their checkbox states.
		if (mAdvancedShow == buttonView) {
			if (!mIsAllowed) {
				mPurchasePromo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				mPurchaseButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				
				mAssignStatic.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				mAssignStatic.setEnabled(false);
			} else {
				final boolean assignStaticAvail = isChecked && mAssignStatic.isChecked();
				
				mAssignStatic.setVisibility(isChecked ? View.VISIBLE : View.GONE);			
				mAssignStaticGroup.setVisibility(assignStaticAvail ? View.VISIBLE : View.GONE);
				
				if (mAssignProxy != null) {
					final boolean assignProxyAvail = isChecked && mAssignProxy.isChecked();
					
					mAssignProxy.setVisibility(isChecked ? View.VISIBLE : View.GONE);			
					mAssignProxyGroup.setVisibility(assignProxyAvail ? View.VISIBLE : View.GONE);
				}
			}
		} else if (mAssignStatic == buttonView) {
			final boolean assignStaticAvail = isChecked && mAdvancedShow.isChecked();
			mAssignStaticGroup.setVisibility(assignStaticAvail ? View.VISIBLE : View.GONE);
		} else if (mAssignProxy == buttonView) {
			final boolean assignProxyAvail = isChecked && mAdvancedShow.isChecked();
			mAssignProxyGroup.setVisibility(assignProxyAvail ? View.VISIBLE : View.GONE);
		}
		
		// Posting defers the scroll to a later pass of the UI thread, after the visibility changes
		// above.
		if (isChecked && mScrollView != null) {
			mScrollView.post(mScrollToBottomRunnable);
		}
		
		// Sent with this controller as sender after every checkbox change, unchecking included.
		mValidationListener.onValidationChanged(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mPurchaseButton) {
			mLearnMoreListener.onLearnMore();
		}
	}

	@Override
	public boolean isValid() {
		boolean rc = true;
		
		if (mAdvancedShow.isChecked()) {
			if (mAssignStatic.isChecked() && !mAddressController.isValid()) {
				rc = false;
			} else if (mAssignProxy != null && mAssignProxy.isChecked() && !mProxyConfigController.isValid()) {
				rc = false;
			}
		}
		
		return rc;
	}
	
	@Override
	public void onValidationChanged(ValidationSender sender) {
		mValidationListener.onValidationChanged(sender);
	}
}
