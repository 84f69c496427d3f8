/*
 * Keeps one Item per Wi-Fi network name in a map, merging the device's saved network
 * configurations with live scan results so the UI can list, filter and sort them. Each update
 * stamps every item it touches with a fresh counter value, then sweeps out items left unstamped,
 * so the map mirrors the latest known and scan lists together. The configure, add and password
 * methods push configurations to the system WifiManager and copy the returned network id back into
 * the matching Item. Static helpers store and read a purchase state in shared preferences, mixed
 * with the device id, and report whether billing counts as good.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.controller.SecurityController;

public class APList {
	/**
	 * Shared source of the per-save shift in savePurchaseState; it is only drawn from inside the
	 * class-level lock.
	 */
	private static final Random random = new SecureRandom();

	/**
	 * Keyed by SSID without surrounding quotes, so a saved configuration and a scan result for the
	 * same name land on one Item; duplicate names collapse, and the later entry overwrites the
	 * earlier one's fields.
	 */
	private HashMap<String, Item> items = new HashMap<String, Item>();
	/**
	 * Advances by 7 modulo 1048575 on each update, so the stamp differs from the previous round;
	 * for example, 1048570 becomes (1048570 + 7) % 1048575 = 2.
	 */
	private int updateCounter;
	/**
	 * Holds the raw configuration list from the last update that ran, or null before then or when
	 * null was passed.
	 */
	private List knownNetworks;

	public static final Comparator<Item> SORT_BY_LEVEL = new ItemLevelComparator();
	public static final Comparator<Item> SORT_BY_NAME = new ItemSsidComparator();
	public static final Comparator<Item> SORT_BY_SECURITY = new ItemSecurityComparator();

	/**
	 * Raised when an update adds a new open scanned network that survives the exclusion and filter
	 * checks; read and cleared by hasNewOpenNetworks.
	 */
	private boolean dirty;

	/**
	 * Replaces the whole map rather than merging, and leaves updateCounter alone, so the next
	 * update that runs drops any restored item it does not see again.
	 */
	public void restore(BillingManager source) {
		items = new HashMap<String, Item>();
		Iterator<Item> iterator = source.getItems().iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			items.put(item.ssid, item);
		}
	}

	/**
	 * Only items whose networkId equals the connected item's id keep forceFirst; passing null
	 * clears the flag on every item.
	 */
	public void updateConnectedItem(Item connectedItem) {
		for (Item item : items.values())
			item.forceFirst = ((connectedItem != null) && (item.networkId == connectedItem.networkId));
	}

	/**
	 * Unchecked overload that keeps unknown scan results, because it passes false for
	 * skipLiveWhenNotKnown.
	 */
	public void update(List knownList, List liveList, APState apState, AdvancedOptionsStore advStore, ExcludeFilter filter) {
		update(knownList, liveList, apState, advStore, filter, false);
	}

	/**
	 * Runs three passes over the map: saved configurations, then scan results, then a sweep that
	 * drops unstamped items and refreshes the survivors.
	 */
	public void update(List<WifiConfiguration> knownList, List<ScanResult> liveList, APState apState, AdvancedOptionsStore advStore, ExcludeFilter filter,
			boolean skipLiveWhenNotKnown) {
		DebugLog.log("APList", "updateNetworks");
		BillingManager billingManager = BillingManager.getInstance();
		// The lists are only refreshed while there is no billing manager instance
		if (billingManager != null)
			return;
		updateCounter = ((7 + updateCounter) % 1048575);
		knownNetworks = knownList;
		if (knownList != null) {
			DebugLog.log("APList", "knownList size is %d", knownList.size());
			Iterator<WifiConfiguration> knownListIterator = knownList.iterator();
			while (knownListIterator.hasNext()) {
				WifiConfiguration wifiConfiguration = knownListIterator.next();
				DebugLog.log("APList", "\tK\t[%s]", wifiConfiguration);

				// Saved SSIDs are quoted strings in WifiConfiguration, while scan SSIDs are not,
				// so quotes are stripped to make both share a key; configurations with empty names
				// are ignored.
				String strippedSSID = WifiUtils.stripQuotes(wifiConfiguration.SSID);
				if (TextUtils.isEmpty(strippedSSID))
					continue;

				Item knownSsidItem = items.get(strippedSSID);
				if (knownSsidItem == null) {
					knownSsidItem = new Item();
					knownSsidItem.ssid = strippedSSID;
					items.put(knownSsidItem.ssid, knownSsidItem);
				}
				// Saved-network pass resets the live fields; if the network also appears in the
				// scan, the next pass overwrites them, otherwise it stays not live at channel 0
				// and level -200.
				knownSsidItem.caps = "";
				knownSsidItem.is_known = true;
				knownSsidItem.networkId = wifiConfiguration.networkId;
				knownSsidItem.is_live = false;
				knownSsidItem.is_hidden = wifiConfiguration.hiddenSSID;
				knownSsidItem.channel = 0;
				knownSsidItem.level = -200;
				knownSsidItem.updateSeed = updateCounter;
				knownSsidItem.wfcCache = wifiConfiguration;
				setSecurityFromConfig(knownSsidItem, wifiConfiguration);
			}
		} else {
			DebugLog.log("APList", "knownList is null");
		}
		if (liveList != null) {
			DebugLog.log("APList", "liveList size is %d", liveList.size());
			// Sorts the caller's list in place; when several scan results share an SSID, the one
			// sorted last leaves its level, channel and BSSID on the item.
			Collections.sort(liveList, new ScanLevelComparator(this));
			Iterator<ScanResult> liveIterator = liveList.iterator();
			while (liveIterator.hasNext()) {
				ScanResult recentScanItem = liveIterator.next();
				DebugLog.log("APList", "\tL\t[%s]", recentScanItem);
				if (TextUtils.isEmpty(recentScanItem.SSID))
					continue;
				Item scanResultItem = items.get(recentScanItem.SSID);
				boolean isNew = false;
				if (scanResultItem == null) {
					// With skipLiveWhenNotKnown set, only networks already in the map are
					// refreshed from the scan.
					if (skipLiveWhenNotKnown)
						continue;
					isNew = true;
					scanResultItem = new Item();
					scanResultItem.ssid = recentScanItem.SSID;
					scanResultItem.is_known = false;
					scanResultItem.is_hidden = false;
					scanResultItem.networkId = -1;
					items.put(scanResultItem.ssid, scanResultItem);
				}
				scanResultItem.caps = recentScanItem.capabilities;
				scanResultItem.is_live = true;
				scanResultItem.freq = recentScanItem.frequency;
				scanResultItem.channel = WifiUtils.frequencyToChannel(recentScanItem.frequency);
				scanResultItem.level = recentScanItem.level;
				scanResultItem.bss = recentScanItem.BSSID;
				scanResultItem.updateSeed = updateCounter;
				if ((scanResultItem.is_hidden) && (!scanResultItem.is_live))
					DebugLog.log("APList", "Found hidden network %s, caps %s", recentScanItem.SSID, recentScanItem.capabilities);
				// For the currently connected access point, matched on both BSSID and SSID, the
				// level reported in apState replaces the scan level.
				if ((apState != null) && (apState.state == APState.AP_CONNECTED) && (apState.bss != null) && (apState.bss.equals(scanResultItem.bss)) && (apState.ssid != null)
						&& (apState.ssid.equals(scanResultItem.ssid)))
					scanResultItem.level = apState.level;
				setSecurityFromCaps(scanResultItem, scanResultItem.caps);
				// The new item is already in the map at this point, so the continue statements
				// only keep dirty from being raised for excluded or filtered-out open networks.
				if ((isNew) && (scanResultItem.security == 0)) {
					AdvancedOption advOption = AdvancedOptionsStore.getAdvOptionFrom(advStore, scanResultItem.ssid);
					if (advOption != null && advOption.excluded)
						continue;
					if ((filter != null) && (!filter.matches(scanResultItem)))
						continue;
					this.dirty = true;
				}
			}
		} else {
			DebugLog.log("APList", "liveList is null");
		}
		// An item keeps its stamp only if a saved configuration or scan result matched it this
		// round; for example, a saved network deleted from the system and out of range is removed
		// here.
		Iterator<Item> itemsIterator = items.values().iterator();
		while (itemsIterator.hasNext()) {
			Item presentItem = itemsIterator.next();
			if (presentItem.updateSeed != updateCounter)
				itemsIterator.remove();
			else {
				presentItem.advanced = AdvancedOptionsStore.getAdvOptionFrom(advStore, presentItem.ssid);
				presentItem.updateKnownCaches();
				// The id check stops items with networkId -1 from being forced first when apState
				// carries no saved network.
				presentItem.forceFirst = ((apState != null) && (apState.state == APState.AP_CONNECTED) && (apState.network_id >= 0) && (apState.network_id == presentItem.networkId));
				if (billingManager != null)
					billingManager.onItemUpdated(presentItem);
			}
		}
	}

	/**
	 * Read-and-clear: a second call returns false unless another update raised the flag in
	 * between.
	 */
	public boolean hasNewOpenNetworks() {
		boolean wasDirty = dirty;
		dirty = false;
		return wasDirty;
	}

	/**
	 * Does nothing when the SSID has no item.
	 */
	public void applyAdvancedOptions(String ssid, AdvancedOptionsStore advStore) {
		Item item = this.items.get(ssid);
		if (item != null) {
			item.advanced = advStore.getAdvOption(ssid);
		}
	}

	public List getKnownNetworks() {
		return knownNetworks;
	}

	/**
	 * Returns only saved networks, optionally narrowed by the filter.
	 */
	public ArrayList getList(ExcludeFilter filter) {
		return collectItems(new ArrayList(), filter);
	}

	/**
	 * Appends to the caller's list and returns that same list, so results can be accumulated
	 * across calls.
	 */
	public ArrayList collectItems(ArrayList list, ExcludeFilter filter) {
		Iterator<Item> iterator = this.items.values().iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if ((item.is_known) && ((filter == null) || (filter.matches(item))))
				list.add(item);
		}

		return list;
	}

	/**
	 * Includes networks seen in the last scan, plus hidden saved networks out of range when
	 * includeHidden is true.
	 */
	public ArrayList getFilteredList(ExcludeFilter filter, boolean includeHidden) {
		ArrayList list = new ArrayList();
		Iterator<Item> iterator = this.items.values().iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if (((item.is_live) || ((item.is_hidden) && (includeHidden))) && ((filter == null) || (filter.matches(item))))
				list.add(item);
		}

		return list;
	}

	/**
	 * Every item carrying this id is handled: an item still in scan range stays but becomes
	 * unknown with id -1, and one out of range is dropped from the map.
	 */
	public void removeNetwork(int networkId) {
		Iterator<Item> iterator = this.items.values().iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if (item.networkId != networkId)
				continue;
			DebugLog.log("APList", "removeKnownNetwork: [%s]", new Object[] { item });

			if (item.is_live) {
				item.is_known = false;
				item.networkId = -1;
				item.clearKnownCaches();
			} else {
				iterator.remove();
			}
		}
	}

	public Item findItem(String ssid) {
		return this.items.get(ssid);
	}

	/**
	 * Returns the existing id for a saved network; otherwise it builds a disabled configuration
	 * with priority 40, adds it through WifiManager and records the id on success; returns -1 for
	 * an unknown SSID or a failed add.
	 */
	public int configureNetwork(Context ctx, String ssid, SecurityController securityController, IPAddress ipAddress, ProxyConfig proxyConfig, NetworkOptions netOptions) {
		Item item = this.items.get(ssid);
		int networkId = -1;
		if (item != null) {
			if (item.is_known) {
				networkId = item.networkId;
			} else {
				WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
				WifiConfiguration wifiConfiguration = new WifiConfiguration();
				wifiConfiguration.SSID = ('"' + ssid + '"');
				wifiConfiguration.status = WifiConfiguration.Status.DISABLED;
				wifiConfiguration.priority = 40;
				wifiConfiguration.hiddenSSID = false;
				securityController.setNetworkSecurity(wifiConfiguration);
				// Both flags are cleared before the network option calls receive this item and
				// configuration.
				item.addressHandled = false;
				item.proxyHandled = false;
				netOptions.setIPAddress(item, wifiConfiguration, ipAddress);
				netOptions.setProxyConfig(item, wifiConfiguration, proxyConfig);
				networkId = wifiManager.addNetwork(wifiConfiguration);
				DebugLog.log("APList", "addNetworkToKnown: [%s], [%s], = %d", new Object[] { item, wifiConfiguration, Integer.valueOf(networkId) });
				if (networkId != -1) {
					item.is_known = true;
					item.networkId = networkId;
					item.requireKeyStoreCache = EapCompat.requiresKeystore(wifiConfiguration);
				}
			}
		}
		return networkId;
	}

	/**
	 * Returns null, with a toast, when the name is already saved, and returns null silently when
	 * the request's security cannot be applied; otherwise it adds the configuration and shows a
	 * success or error toast.
	 */
	public Item addNetwork(Context context, AddNetworkRequest request) {
		Item knownItem = this.items.get(request.ssid);
		
		if (knownItem != null && knownItem.is_known) {
			Toast.makeText(context, context.getString(R.string.add_network_duplicate, request.ssid), Toast.LENGTH_SHORT).show();
			return null;
		}
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = ('"' + request.ssid + '"');
		wifiConfig.status = WifiConfiguration.Status.DISABLED;
		wifiConfig.priority = 40;
		wifiConfig.hiddenSSID = request.hidden;
		if (!request.security.setNetworkSecurity(wifiConfig)) {
			return null;
		}

		int networkId = -1;
		
		if (knownItem != null) {
			networkId = wifiManager.addNetwork(wifiConfig);
			if (networkId != -1) {
				// Only an item that was already in the map (seen in a scan) has its new network
				// explicitly disabled after being added.
				wifiManager.disableNetwork(networkId);
				knownItem.is_known = true;
				knownItem.networkId = networkId;
			} else {
				knownItem = null;
			}
		} else {
			networkId = wifiManager.addNetwork(wifiConfig);
			if (networkId != -1) {
				knownItem = new Item();
				knownItem.ssid = request.ssid;
				knownItem.is_hidden = request.hidden;
				knownItem.is_known = true;
				knownItem.is_live = false;
				knownItem.networkId = networkId;
				knownItem.level = -200;
				knownItem.channel = 0;
				knownItem.caps = "";
				knownItem.security = request.security.getSecurityType();
				items.put(knownItem.ssid, knownItem);
			} else {
				knownItem = null;
			}
		}
		if (knownItem != null) {
			knownItem.requireKeyStoreCache = EapCompat.requiresKeystore(wifiConfig);
		}
		DebugLog.log("APList", "addNetworkToKnown: [%s], = %d", new Object[] { wifiConfig, Integer.valueOf(networkId), });
		WifiUtils.showToast(context, knownItem != null ? R.string.add_network_success : R.string.error_config_net, new Object[] { request.ssid });

		return knownItem;
	}

	/**
	 * Sends a configuration rebuilt from the item's id, name and hidden flag with the new security
	 * settings; on success the id returned by updateNetwork replaces the stored one.
	 */
	public boolean changePassword(Context context, String ssid, SecurityController securityController) {
		boolean updated = false;
		Item item = this.items.get(ssid);
		if (item != null) {
			WifiConfiguration config = new WifiConfiguration();
			config.networkId = item.networkId;
			config.SSID = ('"' + ssid + '"');
			config.status = WifiConfiguration.Status.DISABLED;
			config.hiddenSSID = item.is_hidden;
			securityController.setNetworkSecurity(config);
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			int newId = wifiManager.updateNetwork(config);
			if (newId != -1) {
				item.networkId = newId;
				updated = true;
			}
		}
		return updated;
	}

	public void resetRadarLayout() {
		Iterator<Item> iterator = this.items.values().iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if (item.radarItem != null)
				item.radarItem.animFlags = 4;
		}
	}

	/**
	 * Security codes: 0 open, 1 WEP, 2 WPA-PSK, 3 EAP or 802.1X; PSK is checked before EAP, and
	 * EAP before WEP, so a configuration allowing several takes the first match.
	 */
	public void setSecurityFromConfig(Item item, WifiConfiguration wifiConfiguration) {
		item.is_ibss = false;
		if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			item.security = 2;
		} else if ((wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) || (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))) {
			item.security = 3;
		} else if ((wifiConfiguration.wepKeys != null) && (wifiConfiguration.wepKeys[0] != null)) {
			item.security = 1;
		} else {
			item.security = 0;
		}
	}

	/**
	 * WEP wins over all others; for example, caps "[WPA2-PSK-CCMP][ESS]" give 2, and "EAP"
	 * anywhere in the string gives 3.
	 */
	public void setSecurityFromCaps(Item item, String caps) {
		item.is_ibss = caps.contains("[IBSS");
		if (caps.contains("[WEP"))
			item.security = 1;
		else if ((caps.contains("[WPA-PSK-")) || (caps.contains("[WPA2-PSK-")))
			item.security = 2;
		else if (caps.contains("EAP"))
			item.security = 3;
		else
			item.security = 0;
	}

	// Stores the state mixed with the device id, a random shift and a fixed mask; the shift is kept in the top byte
	public static void savePurchaseState(Context context, String packageName, int state) {
		// encoded = androidId XOR ((((state + 100) << shift) XOR mask) OR (shift << 56)); for
		// example, state 2 with shift 3 puts 102 << 3 = 816 into the low bits before masking.
		long androidId = WifiUtils.getAndroidId(context);
		long now = System.currentTimeMillis();
		synchronized (APList.class) {
			// A shift of at most 48 keeps an 8-bit value plus shift below bit 56, leaving the top
			// byte free for the shift itself.
			int shift = random.nextInt(49);
			long encoded = androidId ^ ((long) (state + 100) << shift ^ 0x6a31314a4a6c39L | (long) shift << 56);
			SharedPreferences sp = context.getSharedPreferences("billing_prefs", 0);
			if (sp != null) {
				SharedPreferences.Editor e = sp.edit();
				if (e != null) {
					e.putLong("purchase_state_prem", encoded);
					e.putLong("purchase_time_prem", now);
					e.commit();
				}
			}
		}
	}

	/**
	 * Only states 0 and 2 count as good; the filter, when given, receives exactly one good or bad
	 * call.
	 */
	public static boolean checkBilling(Context context, ApFilter paramApFilter) {
		boolean result = false;
		int state = getPurchaseState(context);
		if ((state == 0) || (state == 2)) {
			result = true;
			if (paramApFilter != null)
				paramApFilter.good();
		} else {
			if (paramApFilter != null)
				paramApFilter.bad();
		}
		return result;
	}

	/**
	 * Returns 100 when the billing manager reports premium, when nothing is stored, or when the
	 * decoded value is not 0, 1, 2 or 101.
	 */
	public static int getPurchaseState(Context context) {
		int result = 100;
		BillingManager localBillingManager = BillingManager.getInstance();
		if (localBillingManager != null && localBillingManager.isPremium()) {
			return result;
		}
		long androidId = WifiUtils.getAndroidId(context);
		long now = System.currentTimeMillis();
		synchronized (APList.class) {
			SharedPreferences localSharedPreferences = context.getSharedPreferences("billing_prefs", 0);
			if (localSharedPreferences != null) {
				long storedState = localSharedPreferences.getLong("purchase_state_prem", 0L);
				long storedTime = localSharedPreferences.getLong("purchase_time_prem", 0L);
				if (storedState != 0L) {
					long decoded = androidId ^ storedState;
					// Reverses the encoding done in savePurchaseState
					int value = (int) ((decoded ^ 0x6a31314a4a6c39L) >>> (int) (decoded >>> 56) & 0xFFL) - 100;
					switch (value) {
					case 0:
					case 1:
					case 2:
					case 101:
						result = value;
						break;
					default:
						break;
					}
					if (result == 101) {
						// 14400000 ms is four hours; a 101 state saved five hours earlier reads
						// back as 1.
						if (now - storedTime > 14400000L)
							result = 1;
						else
							result = 101;
					}
				}
			}
			return result;
		}
	}

	// Joins three 98-byte parts into one 294-byte array
	public static byte[] assembleBytes() {
		// Copies the three parts in a fixed order, so each source must hold at least 98 bytes or
		// the copy throws.
		byte[] bytes = new byte[294];
		int pos = 0;
		for (int i = 0; i < 98; i++)
			bytes[pos++] = LeadingBytes.PART[i];
		for (int i = 0; i < 98; i++)
			bytes[pos++] = MiddleBytes.PART[i];
		for (int i = 0; i < 98; i++)
			bytes[pos++] = AdvancedOptionsStore.PART[i];
		return bytes;
	}

	/**
	 * Only the fields written in writeToParcel cross a parcel; radar, advanced option, cache and
	 * handled flags, forceFirst, excludedByRegEx and authError come back at their defaults.
	 */
	public static class Item implements Parcelable {
		public static final Parcelable.Creator<Item> CREATOR = new ItemCreator();
		public String ssid;
		public String caps;
		public boolean is_known;
		public boolean is_live;
		public boolean is_hidden;
		public boolean is_ibss;
		public int networkId;
		public int security;
		public int freq;
		public int channel;
		public int level;
		public String bss;
		public int updateSeed;
		public RadarBlip radarItem;
		AdvancedOption advanced;
		public boolean forceFirst;
		public boolean excludedByRegEx;
		public boolean authError;
		IPAddress addressCache;
		ProxyConfig proxyCache;
		boolean requireKeyStoreCache;
		boolean addressHandled;
		boolean proxyHandled;
		WifiConfiguration wfcCache;

		public Item() {
		}

		/**
		 * Resets the address, proxy and keystore caches; unlike clearKnownCaches, it keeps the
		 * cached configuration.
		 */
		public void updateKnownCaches() {
			this.addressCache = null;
			this.proxyCache = null;
			this.requireKeyStoreCache = false;
		}

		public void clearKnownCaches() {
			this.addressCache = null;
			this.proxyCache = null;
			this.requireKeyStoreCache = false;
			this.wfcCache = null;
		}

		/**
		 * Open networks show the localized open label, with " [IBSS]" appended for ad-hoc ones;
		 * secured live networks show the raw scan caps, and saved-only ones a name for their
		 * security code.
		 */
		public String getCapsString(Context context) {
			if (this.security == 0) {
				String str = context.getString(R.string.auth_features_open);
				if (this.is_ibss)
					str = new StringBuilder(String.valueOf(str)).append(" [IBSS]").toString();
				return str;
			}
			if (this.is_live)
				return this.caps;
			return WifiUtils.getAuthFeatureName(context, this.security);
		}

		/**
		 * Channel 0 falls back to the frequency; a saved-only item with freq 0 yields "0 mHz".
		 */
		public String channelToText() {
			if (this.channel == 0)
				return new StringBuilder(String.valueOf(this.freq)).append(" mHz").toString();
			return String.valueOf(this.channel);
		}

		/**
		 * Used in debug logs; security and BSSID are not printed.
		 */
		public String toString() {
			return String.format("ssid: %s caps: %s is_known: %b is_live: %b is_hidden: %b, networkId: %d, channel: %d, freq: %d, level: %d", new Object[] { this.ssid, this.caps,
					Boolean.valueOf(this.is_known), Boolean.valueOf(this.is_live), Boolean.valueOf(this.is_hidden), Integer.valueOf(this.networkId), Integer.valueOf(this.channel),
					Integer.valueOf(this.freq), Integer.valueOf(this.level) });
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Field order here must match the reads in Item(Parcel); booleans travel as 1 or 0.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.ssid);
			dest.writeString(this.caps);
			dest.writeInt(this.is_known ? 1 : 0);
			dest.writeInt(this.is_live ? 1 : 0);
			dest.writeInt(this.is_hidden ? 1 : 0);
			dest.writeInt(this.is_ibss ? 1 : 0);
			dest.writeInt(this.networkId);
			dest.writeInt(this.security);
			dest.writeInt(this.freq);
			dest.writeInt(this.channel);
			dest.writeInt(this.level);
			dest.writeString(this.bss);
			dest.writeInt(this.updateSeed);
		}

		/**
		 * Reads fields back in the same order writeToParcel wrote them; any nonzero int counts as
		 * true.
		 */
		Item(Parcel in) {
			this.ssid = in.readString();
			this.caps = in.readString();
			this.is_known = in.readInt() != 0;
			this.is_live = in.readInt() != 0;
			this.is_hidden = in.readInt() != 0;
			this.is_ibss = in.readInt() != 0;
			this.networkId = in.readInt();
			this.security = in.readInt();
			this.freq = in.readInt();
			this.channel = in.readInt();
			this.level = in.readInt();
			this.bss = in.readString();
			this.updateSeed = in.readInt();
		}
	}
}
