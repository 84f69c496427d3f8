package org.belbevio.WifiManager;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans each ScanViewMode call out to every registered child mode, in the order they were added.
 */
public class ScanViewModeCompound extends ScanViewMode {
	/**
	 * This is a raw list, so only ScanViewMode instances may be added. The loops cast every
	 * element.
	 */
	private List mList = new ArrayList();

	public void addChildMode(ScanViewMode mode) {
		mList.add(mode);
	}

	public void removeChildMode(ScanViewMode mode) {
		mList.remove(mode);
	}

	@Override
	public void setSettings(AppSettings settings, APList apList) {
		for (ScanViewMode mode : (List<ScanViewMode>) mList) {
			mode.setSettings(settings, apList);
		}
	}

	@Override
	public void showEmptyNetworkList() {
		for (ScanViewMode mode : (List<ScanViewMode>) mList) {
			mode.showEmptyNetworkList();
		}
	}

	@Override
	public void redrawNetworkList(boolean isOpen) {
		for (ScanViewMode mode : (List<ScanViewMode>) mList) {
			mode.redrawNetworkList(isOpen);
		}
	}

	@Override
	public void updateNetworkList(APStateWatcher apStateWatcher, APList apList) {
		for (ScanViewMode mode : (List<ScanViewMode>) mList) {
			mode.updateNetworkList(apStateWatcher, apList);
		}
	}

	@Override
	public void onUpdateWifiState(Context context, APState apState) {
		for (ScanViewMode mode : (List<ScanViewMode>) mList) {
			mode.onUpdateWifiState(context, apState);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		for (ScanViewMode mode : (List<ScanViewMode>) mList) {
			mode.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		for (ScanViewMode mode : (List<ScanViewMode>) mList) {
			// The first child that handles the item stops the loop, so later children never see
			// it.
			if (mode.onContextItemSelected(item)) {
				return true;
			}
		}
		return false;
	}

}
