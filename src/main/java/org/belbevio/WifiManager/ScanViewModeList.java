/*
 * Drives a ListView of scanned Wi-Fi networks. A snapshot of access points is either filtered or
 * taken whole, then sorted by the user's chosen key into mSortedAPList, and the ScanListAdapter
 * renders it. Positions from clicks, context menus and visible rows are all used as indices into
 * mSortedAPList, so it is rebuilt (extractNetworkList, then sortNetworkList) whenever the
 * snapshot, filter or sort changes. Live Wi-Fi state updates repaint only the rows on screen, and
 * fall back to a full re-sort when the connected network is not the first row. Context-menu
 * commands either open a network dialog at once or first pass through APList.checkBilling.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import nweo.enis.fxmd.R;

/**
 * initialize must run before any other method, because it creates the adapter, the filter
 * reference and the drawable that the rest of the class uses.
 */
public abstract class ScanViewModeList extends ScanViewMode {
	private static final String TAG = "ScanViewModeList";

	static final int[] NET_ICON_REFS = new int[] {
		R.drawable.aptype_home_onebit_01,
		R.drawable.aptype_work_onebit_12,
		R.drawable.aptype_friends_onebit_17,
		R.drawable.aptype_other_onebit_24,
		R.drawable.aptype_bad_onebit_35,
		R.drawable.aptype_briefcase_onebit_14,
		R.drawable.aptype_clock_onebit_15,
		R.drawable.aptype_music_onebit_40,
		R.drawable.aptype_piechart_onebit_15,
		R.drawable.aptype_save_onebit_17,
	};
	
	// Forward references
	ScanListAdapter mNetworkListAdapter;
	
	// Our Views
	private ListView mViewScanResults;

	// Our view's state
	private APList mAPSnapshot;
	/**
	 * APList.Item entries in display order, or null when there is no snapshot; click, menu and
	 * visible-row positions index straight into it.
	 */
	ArrayList mSortedAPList;
	AppSettings mSettings;
	ExcludeFilter mExcludeFilter;
	
	// Related objects
	private AdvancedOptionsStore mAdvancedOptions;
	/**
	 * Set by updateNetworkList together with the snapshot.
	 */
	APStateWatcher mAPStateWatcher;
	
	// Resources
	Drawable mAdHocWarningDrawable;
	
	// ================================================================================
	// PUBLIC METHODS
	// ================================================================================
    
    @Override
    public void initialize(
    		WifiControlActivity activity, 
    		View topView,
    		APList snapshot) {
    	super.initialize(activity, topView, snapshot);
    	
    	/*
    	 * Our views
    	 */
		mViewScanResults = (ListView) topView.findViewById(android.R.id.list);
		mViewScanResults.setOnItemClickListener(new ScanListItemClickListener(this));
		activity.registerForContextMenu(mViewScanResults);
		
		/*
		 * Create the filter
		 */
		mExcludeFilter = activity.getExcludeFilter();
    	// The exclude filter starts enabled, so the first filtered extraction already honours
    	// exclusions.
    	mExcludeFilter.enabled = true;
    
		/*
		 * Views
		 */
		mNetworkListAdapter = new ScanListAdapter(this);
		mViewScanResults.setAdapter(mNetworkListAdapter);
    	
    	/*
    	 * State
    	 */
    	mSettings = activity.getSettings();
    	mAdvancedOptions = activity.getAdvancedOptions();
    	
    	/*
    	 * Resources
    	 */
    	Resources res = activity.getResources();
    	
    	mAdHocWarningDrawable = res.getDrawable(R.drawable.apstate_icon_error);
    	
    	// A drawable has no size until bounds are set; this gives it a square the size of the
    	// feature-row icons.
    	int iconSize = res.getDimensionPixelSize(R.dimen.network_list_features_size);
		mAdHocWarningDrawable.setBounds(0, 0, iconSize, iconSize);
    }
    
	@Override
    public void setSettings(AppSettings settings, APList apList) {
		// Only the reference is stored; the list is not rebuilt until the next redraw or update.
		mSettings = settings;
	}

	@Override
	public void showEmptyNetworkList() {
		// The sorted list is kept; the adapter reads this flag, and updateNetworkList clears it
		// again.
		mNetworkListAdapter.listHidden = true;
		mNetworkListAdapter.notifyDataSetChanged();
	}
    
    @Override
    public void redrawNetworkList(boolean reSort) {
		// Without reSort the rows repaint from the current order and contents.
		if (reSort) {
			extractNetworkList();
			sortNetworkList();
		}
		mNetworkListAdapter.notifyDataSetChanged();
    }
    
	@Override
	public void updateNetworkList(APStateWatcher watcher, APList snapshot) {
		mAPStateWatcher = watcher;
		mAPSnapshot = snapshot;
		
		// A fresh snapshot makes the list visible again after showEmptyNetworkList.
		mNetworkListAdapter.listHidden = false;
		
		extractNetworkList();
		sortNetworkList();
		
		mNetworkListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onUpdateWifiState(Context context, APState state) {
		DebugLog.log(TAG, "Updating the list with state = %s", state);
		
		// SSID currently being looked for, or null; a matching row gets the discovering text.
		String expectedScan = state.getExpectedScan();
		
		/*
		 * Update only those networks that are visible
		 */
		int off = mViewScanResults.getFirstVisiblePosition();
		int max = mViewScanResults.getLastVisiblePosition();
		
		for (int i=off; i <= max; i++) {
			// The first visible position is -1 when the list has no children.
			if (i < 0) {
				continue;
			}
			// Visible positions past the end of the sorted list have no item to draw.
			if (i >= mSortedAPList.size()) {
				continue;
			}
			
			APList.Item item = (APList.Item) mSortedAPList.get(i);
			View v = mViewScanResults.getChildAt(i - off);
			
			if (item == null) {
				continue;
			}
			
			if (v == null) {
				continue;
			}
			
			TextView v_caps = (TextView) v.findViewById(R.id.wifi_ap_features);
			if (v_caps == null) {
				continue;
			}
			
			// The row for the network named in the state is matched by SSID.
			if (state.ssid != null && item.ssid.equals(state.ssid)) {
				if (i != 0) {
					// The current network is not at the top: update the snapshot and redraw the whole list
					mAPSnapshot.updateConnectedItem(item);
					
					redrawNetworkList(true);
					// The redraw rebuilds every row, so the rest of the loop is stale and is
					// dropped.
					break;
				}
				
				String message = getStatusMessage(state);
				if (message != null) {
					// A hidden network that is not in the current scan shows only the status text;
					// any other row shows its caps string, then " - ", then the status.
					if (item.is_hidden && !item.is_live) {
						v_caps.setText(message);
					}
					else {
						v_caps.setText(item.getCapsString(context).concat(" - ").concat(message));
					}
				}
				
				// A state level of -200 leaves the item's scanned level as it was.
				if (state.level != -200) {
					item.level = state.level;
				}
				
				showNetworkSSID(v, item);
				showNetworkStateImage(v, item, state);
				showNetworkSignal(v, item);
			}
			else {
				// Other rows get their caps string, with " - " and the discovering text added when
				// this SSID is the expected scan; their signal is not redrawn.
				String caps = item.getCapsString(context);
				
				if (expectedScan != null && expectedScan.equals(item.ssid)) {
					String discovering = mActivity.getString(R.string.state_msg_discovering);
					caps = caps.concat(" - ").concat(discovering);
				}
				
				v_caps.setText(caps);
				
				showNetworkSSID(v, item);
				showNetworkStateImage(v, item, state);
			}
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		/*
         * Open the context menu, based on the network
         */
		if (info.position >= mSortedAPList.size()) {
			return;
		}
		
		APList.Item item = (APList.Item) mSortedAPList.get(info.position);
		
		MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.network_list_context_menu, menu);
        menu.setHeaderTitle(mActivity.getString(R.string.ap_actions_caption) + ": " + item.ssid);
        
        // A network is excluded by its advanced options or by a regex match, the same test as
        // showNetworkSSID.
        if (item.advanced != null && item.advanced.excluded || item.excludedByRegEx) {
        	// An excluded network keeps only the exclude-off choice, and a non-excluded one keeps
        	// only the exclude-on choice.
        	menu.setGroupVisible(R.id.menu_advanced_exclude_on_group, false);
        }
        else {
        	menu.setGroupVisible(R.id.menu_advanced_exclude_off_group, false);
        }
        
        // Password change is enabled only for saved networks whose security is not 0; any other
        // starting state comes from the menu resource.
        if (item.is_known && item.security != 0) {
        	menu.setGroupEnabled(R.id.menu_advanced_change_password_group, true);
        }

        MenuItem mi = menu.findItem(R.id.menu_advanced_change_proxy);
        if (mi != null) {
        	mi.setVisible(NetworkConnector.isHoneycomb());
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;
		final int command = item.getItemId();
		final WifiControlActivity activity = mActivity;
		
		// A stale position still consumes the selection by returning true.
		if (position >= mSortedAPList.size()) {
			return true;
		}

		final APList.Item apItem = (APList.Item) mSortedAPList.get(position);

		switch (command) {
		// Proxy and password changes skip the billing check.
		case R.id.menu_advanced_change_proxy:
		case R.id.menu_advanced_change_password:
			performListCommand(apItem, command);
			break;
		
		case R.id.menu_advanced_change_address:
			// Address changes go through APList.checkBilling only in soft-switching mode; otherwise
			// the dialog opens straight away.
			if (IPAddress.isSoftSwitching()) {
				APList.checkBilling(mActivity, new PerformCommandOrBillingCallback(this, apItem, command,
						activity));
			}
			else {
				performListCommand(apItem, command);
			}
			break;
			
		default:
			// Every other command, including description, icon and both exclude choices, goes
			// through checkBilling with a callback that carries the item, command and activity.
			APList.checkBilling(mActivity, new PerformCommandOrBillingCallback(this, apItem, command, activity));
			break;
		}
		
		return true;
	}

    final void performListCommand(APList.Item item, int command) {
		// Command ids not listed here do nothing.
		switch (command) {
		case R.id.menu_advanced_description:
			mActivity.showNetworkDialog(item, WifiControlActivity.DIALOG_ID_ADV_DESC);
			break;
		case R.id.menu_advanced_icon:
			mActivity.showNetworkDialog(item, WifiControlActivity.DIALOG_ID_ADV_ICON);
			break;
		case R.id.menu_advanced_change_address:
			mActivity.showNetworkDialog(item, WifiControlActivity.DIALOG_ID_ADV_ADDRESS);
			break;
			
		case R.id.menu_advanced_change_proxy:
			mActivity.showNetworkDialog(item, WifiControlActivity.DIALOG_ID_ADV_PROXY);
			break;
		case R.id.menu_advanced_exclude_on:
			// The filter is re-enabled before the exclusion triggers its re-extract and redraw.
			mExcludeFilter.enabled = true;
			doAdvancedExclude(item, true);
			break;
		case R.id.menu_advanced_exclude_off:
			doAdvancedExclude(item, false);
			break;
		case R.id.menu_advanced_change_password:
			mActivity.showNetworkDialog(item, WifiControlActivity.DIALOG_ID_ADV_PASSWORD);
			break;
		}
	}

    final void onScanListItemClick(View v, int position) {
    	Log.i(TAG, "onScanListItemClick " + position);
		
		if (position < mSortedAPList.size()) {
			APList.Item item = (APList.Item) mSortedAPList.get(position);
			
			// Ad hoc networks get the unsupported dialog only while the adHocMessage setting is
			// on.
			if (item.is_ibss && mSettings.adHocMessage) {
				mActivity.showNetworkDialog(item, WifiControlActivity.DIALOG_ID_IBSS_UNSUPPORTED);
			}
			else {
				mActivity.showNetworkDialog(item, WifiControlActivity.DIALOG_ID_ACTION);
			}
		}
	}

	private void doAdvancedExclude(APList.Item item, boolean exclude) {
		// A regex exclusion cannot be undone for one SSID, so the preferences screen opens with
		// ShowExcludeByRegEx set (request code 1), and the snapshot is left unchanged.
		if (!exclude && item.excludedByRegEx) {
			Intent intent = new Intent(mActivity, PrefsActivity.class);
			intent.putExtra("ShowExcludeByRegEx", true);
			
			mActivity.startActivityForResult(intent, 1);
		}
		else {
			// The flag is stored, applied to the snapshot's entry, and the list is re-extracted
			// and re-sorted so the change shows.
			mAdvancedOptions.setExcluded(item.ssid, exclude);
			mAPSnapshot.applyAdvancedOptions(item.ssid, mAdvancedOptions);
			
			redrawNetworkList(true);
		}
	}
	
	boolean hasNetworkSnapshot() {
		if (mAPSnapshot != null) {
			return true;
		}
		return false;
	}
    
    void extractNetworkList() {
		// Settings are read fresh from the activity, but assumeHiddenLive comes from mSettings,
		// which setSettings may have replaced.
		AppSettings settings = mActivity.getSettings();
		
		mExcludeFilter.loadSettings(settings);
		
		if (mAPSnapshot != null) {
			// A listKind of 0 gives the filtered list; any other value gives every network in the
			// snapshot.
			if (settings.listKind == 0) {
				mSortedAPList = mAPSnapshot.getFilteredList(
						mExcludeFilter,
						mSettings != null && mSettings.assumeHiddenLive);
			}
			else {
				mSortedAPList = mAPSnapshot.getList(null);
			}
		}
		else {
			mSortedAPList = null;
		}
	}
    
    void sortNetworkList() {
		if (mSortedAPList != null) {
			// The sort is in place and stable: 0 sorts by level, 1 by name and 2 by security, and
			// any other value keeps the extraction order.
			switch (mActivity.getSettings().listSort) {
			case 0:
				Collections.sort(mSortedAPList, APList.SORT_BY_LEVEL);
				break;
			case 1:
				Collections.sort(mSortedAPList, APList.SORT_BY_NAME);
				break;
			case 2:
				Collections.sort(mSortedAPList, APList.SORT_BY_SECURITY);
				break;
			}
		}
	}
    
    void showNetworkSSID(View v, APList.Item item) {
    	TextView v_ssid = (TextView) v.findViewById(R.id.wifi_ap_ssid);
    	
    	v_ssid.setText(item.ssid);
    	
    	// Same exclusion test as the context menu, so the styling and the offered menu choice
    	// agree.
    	if (item.advanced != null && item.advanced.excluded || item.excludedByRegEx) {
    		v_ssid.setTextAppearance(mActivity, R.style.Text_List_SSID_Excluded);
    	}
    	else {
    		v_ssid.setTextAppearance(mActivity, R.style.Text_List_SSID);
    	}
    }
    
    void showNetworkDescription(View v, APList.Item item) {
    	TextView v_desc = (TextView) v.findViewById(R.id.wifi_ap_description);
    	
    	// With no description the row is removed (GONE) rather than left blank.
    	if (item.advanced != null && item.advanced.hasDescription()) {
    		v_desc.setText(item.advanced.description);
    		v_desc.setVisibility(View.VISIBLE);
    	}
    	else {
    		v_desc.setVisibility(View.GONE);
    	}
    }
    
    void showNetworkAddress(View v, APList.Item item) {
    	TextView v_addr = (TextView) v.findViewById(R.id.wifi_ap_address);
    	
        IPAddress ip = mActivity.getConnector().getNetworkOptions().getIPAddress(item);
        // No address and a dynamic address both hide the row; only a fixed address is shown.
        if (ip == null || ip == IPAddress.DYNAMIC) {
        	v_addr.setVisibility(View.GONE);
        }
        else {
        	v_addr.setText(ip.toDisplayString());
        	v_addr.setVisibility(View.VISIBLE);
        }
    }
    
    void showNetworkProxy(View v, APList.Item item) {
    	TextView v_proxy = (TextView) v.findViewById(R.id.wifi_ap_proxy);
    	
        ProxyConfig proxy = mActivity.getConnector().getNetworkOptions().getProxyConfig(item);
        if (proxy == null || proxy == ProxyConfig.NONE) {
        	v_proxy.setVisibility(View.GONE);
        }
        else {
        	v_proxy.setText(proxy.toDisplayString());
        	v_proxy.setVisibility(View.VISIBLE);
        }
    }
    
    void showNetworkChannel(View v, APList.Item item) {
    	TextView v_chan = (TextView) v.findViewById(R.id.wifi_ap_chan);
        
        // A channel is shown only for networks in the current scan; others show "-".
        if (item.is_live) {
        	v_chan.setText(item.channelToText());
        }
        else {
        	v_chan.setText("-");
        }
    }
    
    void showNetworkStateImage(View v, APList.Item item, APState state) {
        ImageView v_state = (ImageView) v.findViewById(R.id.wifi_ap_state);
        
        int iconRef;
        
        // Connected is shown only for AP_CONNECTED when the SSID matches; this comes first so a saved
        // network that is connected shows as connected.
        if (state.state == APState.AP_CONNECTED && state.ssid != null && state.ssid.equals(item.ssid)) {
        	iconRef = R.drawable.apstate_icon_connected;
        }
        else if (item.is_known) {
        	iconRef = R.drawable.apstate_icon_known;
        }
		else if (item.security == 0) {
			iconRef = R.drawable.apstate_icon_open;
		}
		else {
			iconRef = R.drawable.apstate_icon_secured;
		}
		
		v_state.setImageResource(iconRef);
		// Only the connected icon gets a spoken description; every other icon gets an empty one.
		v_state.setContentDescription(iconRef == R.drawable.apstate_icon_connected ? mActivity.getString(R.string.state_msg_connected) : "");
    }
    
    void showNetworkSignal(View v, APList.Item item) {
        TextView v_signal_text = (TextView) v.findViewById(R.id.wifi_ap_signal_text);
        ImageView v_signal_img = (ImageView) v.findViewById(R.id.wifi_ap_signal_img);
        
        AppSettings settings = mActivity.getSettings();
		// signalType 0 shows an icon, while 1 and 2 show text in that format. The unused view is
		// made INVISIBLE, not GONE, so the row keeps its space. Any other value leaves both views
		// untouched.
		switch (settings.signalType) {
		case 0:
			v_signal_text.setVisibility(View.INVISIBLE);
			v_signal_img.setVisibility(View.VISIBLE);
			
			if (item.is_live) {
				int imageRef = WifiUtils.signalIconRes(item.level);
				
				v_signal_img.setImageResource(imageRef);
				// The icon's description always uses format 1, whatever the setting.
				v_signal_img.setContentDescription(WifiUtils.formatSignal(item.level, 1));
				
			}
			else if (item.is_hidden) {
				v_signal_img.setImageResource(R.drawable.signal_hidden);
				v_signal_img.setContentDescription("?");
			}
			else {
				v_signal_img.setImageResource(R.drawable.signal_level_none);
				v_signal_img.setContentDescription("-");
			}
			break;
		
		case 1:
		case 2:
			v_signal_text.setVisibility(View.VISIBLE);
			v_signal_img.setVisibility(View.INVISIBLE);
			
			if (item.is_live) {
				v_signal_text.setText(WifiUtils.formatSignal(item.level, settings.signalType));
			}
			else if (item.is_hidden) {
				v_signal_text.setText("?");
			}
			else {
				v_signal_text.setText("-");
			}
			break;
		}
        
        
    }
    
	String getStatusMessage(APState state) {
        int resId = getStatusMessageRes(state.state);
        
        // Returns null for states with no message; onUpdateWifiState then leaves the caps text
        // unchanged.
        return resId != -1 ? mActivity.getString(resId) : null;
    }
    
	/** The text of a state, or -1 for none. */
	static int getStatusMessageRes(int state) {
        int resId;
        
        switch (state) {
        case APState.AP_CONNECTED:	resId = R.string.state_msg_connected; break;
        case APState.AP_CONNECTING:	resId = R.string.state_msg_connecting; break;
        case APState.AP_NOT_CONNECTED:	resId = R.string.state_msg_disconnected; break;
        case APState.AP_DISCONNECTING:	resId = R.string.state_msg_disconnecting; break;
        case APState.AP_AUTH_ERROR:	resId = R.string.state_msg_auth_error; break;
        case APState.AP_GETTING_IP_ADDRESS:	resId = R.string.state_msg_getting_ip; break;
        case APState.AP_AUTHENTICATING:	resId = R.string.state_msg_authenticating; break;
        case APState.AP_SCANNING:	resId = R.string.state_msg_scaning; break;
        default: 	resId = -1; break;
        }
        
        return resId;
    }
}
