/*
 * Pager adapter with two fixed pages, list at position 0 and radar at 1, whose views already exist
 * as views of WifiControlActivity. instantiateItem builds a page's ScanViewMode only when none
 * exists, wires it to the activity's view, AP list, settings and state watcher, and registers it
 * as a child of activity.mViewMode. destroyItem unregisters it and clears the slot, so the next
 * instantiate builds a fresh one.
 */
package org.belbevio.WifiManager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class ViewModePagerAdapter extends PagerAdapter {
	final WifiControlActivity activity;
	private ScanViewMode listMode;
	private ScanViewMode radarMode;
	
	public ViewModePagerAdapter(WifiControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page key returned by instantiateItem is the view itself, so an identity comparison
		// suffices.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ScanViewMode mode = null;
		View view = null;
		
		switch (position) {
		case 0:
			if (listMode == null) {
				listMode = mode = new ScanViewModeListInteractive();
				view = activity.mViewPagerListView;
			}
			break;
		case 1:
			if (radarMode == null) {
				radarMode = mode = new ScanViewModeRadar();
				view = activity.mViewPagerRadarView;
			}
			break;
		}
		
		if (mode != null) {
			mode.initialize(activity, view, activity.mAPList);
			activity.mViewMode.addChildMode(mode);
			
			mode.setSettings(activity.mSettings, activity.mAPList);
			mode.updateNetworkList(activity.mAPStateWatcher, activity.mAPList);
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		ScanViewMode mode = null;
		switch (position) {
		case 0:
			if (listMode != null) {
				mode = listMode;
				listMode = null;
			}
			break;
		case 1:
			if (radarMode != null) {
				mode = radarMode;
				radarMode = null;
			}
			break;
		}
		
		if (mode != null) {
			activity.mViewMode.removeChildMode(mode);
		}
	}
}
