/*
 * Lets the user set up a home-screen widget for one saved WiFi network. onCreate reads the widget
 * id from the launch intent and builds the form. If WiFi is off, it asks the system to enable it
 * and registers a WifiStateReceiver for WIFI_STATE_CHANGED broadcasts. When WiFi is enabled,
 * loadKnownNetworks fills the network spinner from the configured networks, and picking an entry
 * records mSelectedSSID and prefills the description from AdvancedOptionsStore. createWidget saves
 * style, network, description flag and alpha under the widget id, stores a changed description for
 * the SSID, refreshes the widget and returns RESULT_OK with the id. onDestroy unregisters the
 * receiver registered in onCreate.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.controller.AlphaController;

/**
 * The activity is its own listener for the network spinner's selections and for the description
 * checkbox.
 */
public class ApStateWidgetConfigActivity extends Activity implements
			AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
		AlphaController mAlphaController;
		
		ViewGroup mSpinnerViewGroup;
		ViewGroup mEnablingViewGroup;
		
	
		/**
		 * Unquoted SSIDs of the configured networks; it backs the spinner adapter and is rebuilt
		 * from scratch on every loadKnownNetworks call.
		 */
		private List<String> mNetworkList;
		/**
		 * Null until the spinner reports a selection; createWidget uses it both as the widget's
		 * network and as the key for the stored description.
		 */
		private String mSelectedSSID;
		
		private WifiManager mWifiManager;

		private WifiStateReceiver mWifiReceiver;
		/**
		 * Set to true only when onCreate itself requests enabling, not when WiFi was already
		 * enabled or already enabling.
		 */
		boolean mIsWaitingForEnabled;
		
		/**
		 * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id; it keys both the
		 * saved widget config and the result intent.
		 */
		private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

		private TextView mTextError;
		private Spinner mSpinnerNetworkList;
		private ValueSpinner mSpinnerStyle;
		private CheckBox mCheckShowDescription;
		private EditText mEditDescription;
		private Button mButtonCreate;
		private AdvancedOptionsStore mAdvancedOptions;

		@Override
        protected void onCreate(Bundle savedInstanceState) {
			// Window features must be requested before setContentView, which is why this runs
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			super.onCreate(savedInstanceState);
    		// When the billing check fails, onCreate returns before any view, the WifiManager or
    		// the options store is set up.
    		if (!APList.checkBilling(this,new ConfigBillingCallback(this, this))) {
    			return;
    		}

    		Bundle bundle = getIntent().getExtras();
    		if (bundle != null) {
    			mAppWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    		}
	
    		setContentView(R.layout.apstate_widget_config_activity);
    		
    		mTextError = (TextView) findViewById(R.id.apstate_widget_error_text);
    		mSpinnerViewGroup = (ViewGroup) findViewById(R.id.apstate_widget_config_spinner_group);
    		mEnablingViewGroup = (ViewGroup) findViewById(R.id.apstate_widget_config_enabling_group);
    		mSpinnerNetworkList = (Spinner) findViewById(R.id.apstate_widget_spinner_network_list);
    		mCheckShowDescription = (CheckBox) findViewById(R.id.apstate_widget_config_show_description);
    		mEditDescription = (EditText) findViewById(R.id.apstate_widget_config_description);
    		mButtonCreate = (Button) findViewById(R.id.apstate_widget_button_create);
    		
    		mCheckShowDescription.setOnCheckedChangeListener(this);
    		// Brings the field in line with the checkbox's initial state, since the listener only
    		// fires on later changes.
    		mEditDescription.setEnabled(mCheckShowDescription.isChecked());
    		
    		mAlphaController = AlphaController.attach(this);
    		
    		mSpinnerStyle = (ValueSpinner) findViewById(R.id.widget_style_spinner);
    		mSpinnerStyle.setStyleMode(true,false);
    		
    		mSpinnerStyle.setOnItemSelectedListener(new AlphaSpinnerListener(this));
    		
    		mButtonCreate.setOnClickListener(new CreateWidgetClickListener(this));
    		
    		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    		// Without a WifiManager the error text replaces the picker, and no receiver or options
    		// store is created.
    		if (mWifiManager == null) {
    			setErrorState(R.string.apstate_widget_config_no_wifi_manager);
    		}
    		else {
    			/*
    			 * Register for WiFi state broadcasts, so we'll know when WiFi
    			 * is enabled and disabled
    			 */
    			mWifiReceiver = new WifiStateReceiver(this);
    			
    			IntentFilter filter = new IntentFilter();
    			
    			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    			registerReceiver(mWifiReceiver, filter);

    			/*
    			 * If already enabled, we can proceed. If enabling, wait.
    			 * Otherwise, start the enabling.
    			 */
    			int state = mWifiManager.getWifiState();
    			
    			// Three cases: ENABLED loads the list at once, ENABLING starts nothing here, and
    			// any other state (disabled, disabling, unknown) requests enabling.
    			if (state == WifiManager.WIFI_STATE_ENABLED) {
    				loadKnownNetworks();
    			}
    			else if (state != WifiManager.WIFI_STATE_ENABLING) {
    				mIsWaitingForEnabled = true;
    				
    				// A refused enable request is shown as an error, except on an emulator, where
    				// the enabling view is shown anyway.
    				if (!mWifiManager.setWifiEnabled(true) && !WifiUtils.isEmulator()) {
        				setErrorState(R.string.error_enabling_wifi);
    				}
    				else {
        				setEnablingState();
    				}
    			}
    			mAdvancedOptions = AdvancedOptionsStore.getInstance(this);
    		}
        }

		@Override
		public void onItemSelected(AdapterView parent, View view, int pos, long id) {
			// Any selection, including selecting the same entry again, enables the create button;
			// onNothingSelected disables it again.
			mButtonCreate.setEnabled(true);
			mSelectedSSID = (String) parent.getItemAtPosition(pos);
			// Prefills the stored description for this SSID, or clears the field when there is
			// none or it is empty, so a previous network's text does not carry over.
			AdvancedOption option = mAdvancedOptions.getAdvOption(mSelectedSSID);
			if (option!=null && !TextUtils.isEmpty(option.description)) {
				mEditDescription.setText(option.description);
			} else {
				mEditDescription.setText(null);
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			mButtonCreate.setEnabled(false);
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mEditDescription.setEnabled(isChecked);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			/*
			 * Unregister broadcast receiver
			 */
			if (mWifiReceiver != null) {
				unregisterReceiver(mWifiReceiver);
				mWifiReceiver = null;
			}
		}
		
	    private void setErrorState(int textId) {
	    	// Hides the network picker and shows the given message; the enabling group's
	    	// visibility is left unchanged.
	    	mSpinnerViewGroup.setVisibility(View.GONE);
	    	
	    	mTextError.setVisibility(View.VISIBLE);
	    	mTextError.setText(textId);
    	}
	    
	    private void setEnablingState() {
	    	mSpinnerViewGroup.setVisibility(View.GONE);
	    	mEnablingViewGroup.setVisibility(View.VISIBLE);
	    	
	    	if (WifiUtils.isEmulator()) {
	        	// On an emulator, ShowSpinnerRunnable is posted to run 5000 ms later on the
	        	// spinner group's message queue.
	        	mSpinnerViewGroup.postDelayed(new ShowSpinnerRunnable(this),5000);
	    	}
    	}
		
	    final void loadKnownNetworks() {
	    	/*
	    	 * Populate the Spinner with known networks
	    	 */
	    	mNetworkList = new ArrayList<String>();
	    	
	    	List<WifiConfiguration> wfnList = mWifiManager.getConfiguredNetworks();
	    	if (wfnList != null) {
	    		for (WifiConfiguration wfn : wfnList) {
	    			String ssid = wfn.SSID;
	    			if (ssid != null) {
	    				int len = ssid.length();
	    				// Keeps only SSIDs wrapped in double quotes with at least one character
	    				// inside, stripping the quotes: a 6-character value quote-Home-quote
	    				// becomes Home, while an unquoted value or a 2-character pair of quotes is
	    				// dropped.
	    				if (len > 2 && ssid.charAt(0) == '"' && ssid.charAt(len-1) == '"') {
	    					ssid = ssid.substring(1,len-1);
	    					mNetworkList.add(ssid);
	    				}
	    			}
	    		}
	    	}
	    	
	    	Collections.sort(mNetworkList,new CaseInsensitiveComparator(this));
	    	    	
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_spinner_item,
					android.R.id.text1,
					mNetworkList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	
	    	mSpinnerNetworkList.setAdapter(adapter);
	    	// The selection listener is attached only after the adapter is set, so from here on
	    	// spinner selections drive mSelectedSSID and the create button.
	    	mSpinnerNetworkList.setOnItemSelectedListener(this);
    	}
	    
	    final void createWidget() {
	    	WidgetConfigStore prefs = new WidgetConfigStore();
			// The widget config is saved under mAppWidgetId before the description is handled, so
			// it is stored even if the description step saves nothing.
			prefs.style = mSpinnerStyle.getSelectedValue();
			prefs.networkSsid = mSelectedSSID;
			prefs.showDescription = mCheckShowDescription.isChecked();

			prefs.alpha = mAlphaController.getAlphaValue();
			
			prefs.save(this, mAppWidgetId);
	    	
	    	

			boolean needSave = false;
			// The per-SSID description is only touched while the checkbox is on; with it off, any
			// stored description is kept as is.
			if (prefs.showDescription) {
				Editable newDescText = mEditDescription.getText();
				String newDescription = null;
				
				// Normalises the input: null, empty or whitespace-only text becomes null, anything
				// else is trimmed, e.g. "  Office " gives "Office".
				if (newDescText != null && newDescText.length()!=0 ) {
					newDescription = newDescText.toString().trim();
					if (newDescription.length()==0) {
						newDescription = null;
					}
				}
				AdvancedOption currentAdvOptions = mAdvancedOptions.getAdvOption(mSelectedSSID);
				String currentDescription = (currentAdvOptions!=null && !TextUtils.isEmpty(currentAdvOptions.description))
						? currentAdvOptions.description: null;
				// equals() doesn't check null references
				if (currentDescription != null &&  newDescription != null) {
					// Traced: stored "Office" and typed "Office" give false; stored "Office" and
					// blank input give true and clear the description by saving null; no stored
					// and no typed text give false.
					needSave = !currentDescription.equals(newDescription); 
				} else if (!(currentDescription == null && newDescription == null)) {
					needSave = true;
				}
				
				if (needSave) {
					mAdvancedOptions.setDescription(mSelectedSSID, newDescription);
					mAdvancedOptions.saveToPrefs(this);
				}
				
			}
			// The widget is redrawn with the new config before the result is returned.
			ApStateWidget.updateWidget(this,prefs, mAppWidgetId);
	    	
	    	
	    	Intent resultValue = new Intent();
	    	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    	// The app widget host reads RESULT_OK together with the widget id from this result to
	    	// keep the widget; finish then closes the configuration screen.
	    	setResult(RESULT_OK, resultValue);
	    	
	    	finish();
        }
	    
	}
