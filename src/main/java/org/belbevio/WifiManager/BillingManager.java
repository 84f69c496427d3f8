package org.belbevio.WifiManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Demo data source: while an instance exists, the app shows its fixed networks, state and label
 * instead of real Wi-Fi. The sources hold no demo data and nothing installs an instance, so
 * getInstance() answers null and the app runs on real Wi-Fi.
 */
public class BillingManager {
	private static BillingManager sInstance;

	private final ArrayList<APList.Item> mItems = new ArrayList<APList.Item>();
	private String mLabel;
	private boolean mPremium;

	public static BillingManager getInstance() {
		// Callers must cope with null here, which means running on real Wi-Fi.
		return sInstance;
	}

	/** When true, premium is reported as not bought. */
	boolean isPremium() {
		return mPremium;
	}

	Collection<APList.Item> getItems() {
		// Returns the list itself, not a copy, so changes by the caller show in later calls.
		return mItems;
	}

	/** The demo networks are fixed, so a refreshed item changes nothing. */
	void onItemUpdated(APList.Item item) {
	}

	String getLabel() {
		return mLabel;
	}
}
