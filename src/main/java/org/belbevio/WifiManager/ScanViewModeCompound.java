/*
 * Forwards every ScanViewMode call to each added child mode, in the order they were added, so
 * several views can be driven as one. Context-item selection is the exception: it stops at the
 * first child that reports handling the item.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ScanViewModeCompound extends ScanViewMode {
	/**
	 * The list keeps duplicates, so a mode added twice receives each call twice, and remove drops
	 * one occurrence.
	 */
	private List<ScanViewMode> mList = new ArrayList<ScanViewMode>();

	public void addChildMode(ScanViewMode mode) {
		mList.add(mode);
	}

	public void removeChildMode(ScanViewMode mode) {
		mList.remove(mode);
	}

	@Override
	public void setSettings(AppSettings settings, APList apList) {
		for (ScanViewMode mode : mList) {
			mode.setSettings(settings, apList);
		}
	}

	@Override
	public void showEmptyNetworkList() {
		for (ScanViewMode mode : mList) {
			mode.showEmptyNetworkList();
		}
	}

	@Override
	public void redrawNetworkList(boolean isOpen) {
		for (ScanViewMode mode : mList) {
			mode.redrawNetworkList(isOpen);
		}
	}

	@Override
	public void updateNetworkList(APStateWatcher apStateWatcher, APList apList) {
		for (ScanViewMode mode : mList) {
			mode.updateNetworkList(apStateWatcher, apList);
		}
	}

	@Override
	public void onUpdateWifiState(Context context, APState apState) {
		for (ScanViewMode mode : mList) {
			mode.onUpdateWifiState(context, apState);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		for (ScanViewMode mode : mList) {
			mode.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Children after the one that handles the item are not called.
		for (ScanViewMode mode : mList) {
			if (mode.onContextItemSelected(item)) {
				return true;
			}
		}
		return false;
	}

}
