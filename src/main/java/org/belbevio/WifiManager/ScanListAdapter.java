/*
 * Adapter that turns the sorted access point list of a ScanViewModeList into rows, plus one
 * trailing row reporting how many networks the exclude filter hid. Row count, type and contents
 * are read live from the list, state watcher, settings and filter held by that view mode. Clicks
 * on the signal toggle and on the trailing row return here, change a setting or the filter, then
 * ask the view mode to redraw.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nweo.enis.fxmd.R;

class ScanListAdapter extends BaseAdapter implements View.OnClickListener {
	final ScanViewModeList viewModeList;
	/**
	 * When true the adapter reports no rows at all, whatever the list holds.
	 */
	boolean listHidden = false;

	ScanListAdapter(ScanViewModeList viewModeList) {
		this.viewModeList = viewModeList;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Example: 5 networks with the filter enabled and 3 excluded gives 6 rows; an enabled
		// filter that hides nothing gives 5.
		if (!listHidden && viewModeList.mSortedAPList != null) {
			count = viewModeList.mSortedAPList.size();
			if (viewModeList.mExcludeFilter.enabled && viewModeList.mExcludeFilter.count != 0) {
				count += 1;
			}
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks the trailing excluded-count row, the only position at or past the list
		// size; both values must stay within the count of 2 returned above.
		return (!listHidden && viewModeList.mSortedAPList != null && position >= viewModeList.mSortedAPList.size()) ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows look up their network by position in the sorted list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View inputConvertView, ViewGroup parent) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) viewModeList.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int itemViewType = getItemViewType(position);

		if (itemViewType == 0) {
			APState state = viewModeList.mAPStateWatcher.getState();
			APList.Item item = (APList.Item) viewModeList.mSortedAPList.get(position);
			String expectedScan = state.getExpectedScan();

			view = inputConvertView;
			if (view == null) {
				view = inflater.inflate(R.layout.wifiscan_listitem_description, null);
			}
			
			ListItemFrameLayout rowViews = (ListItemFrameLayout) view;

			/*
			 * Attach the click listener for the signal toggle
			 */
			if (inputConvertView == null) {
			    // Only a freshly inflated row needs the listener; a recycled convert view already
			    // carries it.
			    rowViews.mSignalToggleView.setOnClickListener(this);
			}

			ImageView icon = (ImageView) view.findViewById(R.id.wifi_ap_icon);
			if (item.advanced != null && item.advanced.icon >= 0) {
				// The modulo wraps any non-negative icon index into the table, so with a table of
				// 8 icons index 10 shows icon 2; a missing entry or negative index hides the icon.
				icon.setImageResource(ScanViewModeList.NET_ICON_REFS[item.advanced.icon % ScanViewModeList.NET_ICON_REFS.length]);
				icon.setVisibility(View.VISIBLE);

			} else {
				icon.setVisibility(View.GONE);

			}

			viewModeList.showNetworkSSID(view, item);
			viewModeList.showNetworkDescription(view, item);
			viewModeList.showNetworkAddress(view, item);
			viewModeList.showNetworkProxy(view, item);

			/*
			 * Fill in security features and status
			 */
			TextView features = (TextView) view.findViewById(R.id.wifi_ap_features);
			String featureText = item.getCapsString(inflater.getContext());

			// The connected network gets its status message appended; otherwise the network a scan
			// is expected to find is marked as discovering, and any other row shows only its
			// security text.
			if (state.ssid != null && state.ssid.equals(item.ssid)) {
				String msg = viewModeList.getStatusMessage(state);
				if (msg != null) {
					featureText = featureText.concat(" - ").concat(msg);
				}

			} else if (expectedScan != null && expectedScan.equals(item.ssid)) {
				String msgDiscovering = viewModeList.mActivity.getString(R.string.state_msg_discovering);
				featureText = featureText.concat(" - ").concat(msgDiscovering);
			}

			features.setText(featureText);
			if (item.is_ibss && viewModeList.mSettings.adHocMessage) {
				features.setCompoundDrawables(viewModeList.mAdHocWarningDrawable, null, null, null);
			} else {
				features.setCompoundDrawables(null, null, null, null);
			}

			viewModeList.showNetworkChannel(view, item);
			viewModeList.showNetworkStateImage(view, item, state);
			viewModeList.showNetworkSignal(view, item);
		}

		else if (itemViewType == 1) {
			if (inputConvertView == null) {
				inputConvertView = inflater.inflate(R.layout.wifiscan_listitem_excluded, null);
				/*
				 * Clicking the row shows the excluded networks again
				 */
				inputConvertView.setOnClickListener(this);
			}

			view = inputConvertView;

			/*
			 * Fill in count
			 */
			TextView countView = (TextView) view.findViewById(R.id.excluded_network_count);

			Resources resources = viewModeList.mActivity.getResources();
			int count = viewModeList.mExcludeFilter.count;
			// The count serves both to choose the plural form and as the format argument.
			String excludedCountFmt = resources.getQuantityString(R.plurals.excluded_network_count, count, count);
			countView.setText(excludedCountFmt);

		}
		return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.wifi_item_signal_toggle) {
			// Cycling the signal type changes how every row formats its signal, so the whole data
			// set is reported changed.
			viewModeList.mActivity.getSettings().cycleSignalType();
			viewModeList.mNetworkListAdapter.notifyDataSetChanged();
			
		} else {
			// Any other click comes from the trailing row; with the filter disabled the excluded
			// networks show again and getCount drops that row.
			viewModeList.mExcludeFilter.enabled = false;
		}

		viewModeList.redrawNetworkList(true);
	}
}
