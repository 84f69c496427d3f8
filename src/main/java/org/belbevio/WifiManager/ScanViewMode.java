/*
 * Base for a way of showing scan results: initialize stores the activity in mActivity, which this
 * class sets nowhere else, and the abstract methods let the activity hand each mode menu events,
 * Wi-Fi state, settings and new network lists.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public abstract class ScanViewMode {
	WifiControlActivity mActivity;

	public void initialize(WifiControlActivity activity, View listView, APList apList) {
		mActivity = activity;
	}
	
	public abstract void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
	public abstract boolean onContextItemSelected(MenuItem item);
	
	public abstract void onUpdateWifiState(Context context, APState apState);
	public abstract void setSettings(AppSettings settings, APList apList);
	public abstract void updateNetworkList(APStateWatcher watcher, APList snapshot);
	public abstract void redrawNetworkList(boolean clearState);
	public abstract void showEmptyNetworkList();
}
