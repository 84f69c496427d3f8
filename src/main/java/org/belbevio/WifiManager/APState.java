/*
 * Holds one snapshot of Wi-Fi and access-point state: an int code taken from the WIFI_* and AP_*
 * constants, plus SSID, signal level, IPv4 address, link speed, network id and BSSID. getCurrent
 * and initCurrentState read WifiManager's overall Wi-Fi state and, only when Wi-Fi is enabled,
 * pass the current WifiInfo and its supplicant-derived DetailedState to initFromDetailedState,
 * which copies the fields and maps the detailed state onto an AP_* code. The object is mutable,
 * and other classes also change its public fields directly. As a Parcelable it carries only state,
 * ssid, level and addr.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.format.Formatter;

public class APState implements Parcelable
{
	private static final String TAG = "APState";
	
	/**
	 * The WIFI_* codes (1–3) sit below every AP_* code (10–20), so isWifiEnabled can tell enabled
	 * from not enabled with one comparison.
	 */
	public static final int WIFI_DISABLED = 1;
	public static final int WIFI_ENABLING = 2;
	public static final int WIFI_DISABLING = 3;

	/**
	 * AP_NOT_CONNECTED also stands for "Wi-Fi on, no network joined", which initCurrentState uses
	 * for the enabled and unknown Wi-Fi states.
	 */
	public static final int AP_NOT_CONNECTED = 10;
	public static final int AP_CONNECTING = 11;
	public static final int AP_AUTHENTICATING = 12;
	public static final int AP_AUTH_ERROR = 13;
	public static final int AP_GETTING_IP_ADDRESS = 14;
	public static final int AP_CONNECTED = 15;
	public static final int AP_CONNECTION_FAILED = 16;
	public static final int AP_DISCONNECTING = 17;
	public static final int AP_SUSPENDED = 18;
	public static final int AP_IDLE = 19;
	public static final int AP_SCANNING = 20;
	
	//
	// Basic AP state, WiFi state, and current network information
	//
	
	public int state;
	public String ssid;
	/**
	 * Signal strength as WifiInfo reports it, or as an RSSI broadcast or override supplies it; the
	 * constructor starts it at -200 before any reading.
	 */
	public int level;
	/**
	 * Raw IPv4 int from WifiInfo.getIpAddress, 0 when there is no address;
	 * Formatter.formatIpAddress turns it into dotted text.
	 */
	public int addr;
	
	//
	// Extended AP network information
	//
	
	public int speed;
	/**
	 * Set to -1 by the constructor and by every tidy-up step that clears the SSID.
	 */
	public int network_id;
	public String bss;
	
	//
	// Transient state, changing SSID that doesn't yet show up in WifiInfo
	//
	
	public String ssidScan;
	
	//
	// Constructor
	//
	
	public APState() {
		// speed and bss keep the Java defaults of 0 and null here.
		state = WIFI_DISABLED;
		ssid = null;
		ssidScan = null;
		level = -200;
		addr = 0;
		network_id = -1;
	}
	

	public static APState getCurrent(Context context, WifiManager wifiMgr) {
		return getCurrent(context, wifiMgr, 0);
	}
	
	/**
	 * An rssi_override of 0 means "use WifiInfo's RSSI"; any other value replaces it as level.
	 */
	public static APState getCurrent(Context context, WifiManager wifiMgr, int rssi_override) {
 		APState state = new APState();
		state.initCurrentState(context, wifiMgr, rssi_override);
		return state;
	}

	@Override
	public String toString() {
		return String.format("State: %s, ssid: %s", stateToString(state), ssid);
	}
	
	//
	// Parcelable
	//
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these four fields are written, and the Parcel constructor must read them back in
		// exactly this order.
		dest.writeInt(state);
		dest.writeString(ssid);
		dest.writeInt(level);
		dest.writeInt(addr);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return new APState(source);
		}
		@Override
		public Object[] newArray(int size) {
			return new APState[size];
		}
	};

	/**
	 * This constructor does not chain to the no-arg one, so an unparcelled object has speed 0,
	 * network_id 0, bss null and ssidScan null.
	 */
	APState(Parcel in) {
		state = in.readInt();
		ssid = in.readString();
		level = in.readInt();
		addr = in.readInt();
	}

	//
	// Simulation state (for testing)
	//
	
	public void initSimulation(WifiManager wifiMgr) {
		// Fixed connected snapshot; wifiMgr is not read and network_id is left as it was.
		state = AP_CONNECTED;
		ssid = "ASUS 802.11ac";
		ssidScan = null;
		level = -47;
		addr = 1677764800;
		speed = 54;
		bss = "02:00:00:aa:bb:cc";
	}
	
	//
	// Build state from current state reported by WifiManager
	//
	
	public void initCurrentState(Context context, WifiManager wifiMgr) {
		initCurrentState(context, wifiMgr, 0);
	}
	
	public void initCurrentState(Context context, WifiManager wifiMgr, int rssi_override) {
		int wifiState = wifiMgr.getWifiState();
		DebugLog.log(TAG, "initCurrentState: getCurrentState = " + String.valueOf(wifiState));

		// The default branch covers WIFI_STATE_ENABLED and WIFI_STATE_UNKNOWN; for enabled Wi-Fi
		// the block below may refine the state further.
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLING:
			state = WIFI_DISABLING;
			break;
			
		case WifiManager.WIFI_STATE_DISABLED:
			state = WIFI_DISABLED;
			break;
			
		case WifiManager.WIFI_STATE_ENABLING:
			state = WIFI_ENABLING;
			break;
			
		default:
			state = AP_NOT_CONNECTED;
			break;
		}
		
		//
		// Get the current info from WifiInfo
		//
		
		ssid = null;
		ssidScan = null;
		bss = null;
		
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			WifiInfo wi  = wifiMgr.getConnectionInfo();
			if (wi != null) {
				// The detailed state comes from the supplicant state, so it can differ from what a
				// NETWORK_STATE_CHANGED broadcast would report.
				initFromDetailedState(context, wi, WifiInfo.getDetailedStateOf(wi.getSupplicantState()), rssi_override);
			}
		}
	}
	
	public void initFromDetailedState(Context context, WifiInfo wi) {
		// This is the only overload that checks wi for null; the three- and four-argument forms
		// dereference it unless a BillingManager instance exists.
		if (wi != null) {
			initFromDetailedState(context, wi, WifiInfo.getDetailedStateOf(wi.getSupplicantState()));
		}
	}
	
	public void initFromDetailedState(Context context, WifiInfo wi, NetworkInfo.DetailedState det) {
		initFromDetailedState(context, wi, det, 0);
	}
	
	public void initFromDetailedState(Context context, WifiInfo wi, NetworkInfo.DetailedState det, int rssi_override) {
		// While BillingManager.getInstance() returns non-null, the fixed snapshot from
		// initFromMock replaces everything read from WifiInfo.
		BillingManager billingManager = BillingManager.getInstance();
		if (billingManager != null) {
			initFromMock(billingManager);
			return;
		}
		int rssi = (rssi_override != 0) ? rssi_override : wi.getRssi();
		String ssid = WifiUtils.stripQuotes(wi.getSSID());
		String bss = wi.getBSSID();
		int addr = wi.getIpAddress();
		int speed = wi.getLinkSpeed();
		int network_id = wi.getNetworkId();
		String addrText = Formatter.formatIpAddress(addr);
		DebugLog.log(TAG,
				"()() initFromDetailedState: det = %s, wi = [%s], level = %d, ssid = %s, addr = %s",
				det,
				wi,
				rssi,
				ssid,
				addrText);
		
		this.ssid = ssid;
		this.bss = bss;
		this.level = rssi;
		this.addr = addr;
		this.speed = speed;
		// All fields are copied before the state mapping so the tidy-up below can blank them; the
		// DetailedState chain that follows leaves state unchanged for any value it does not list,
		// e.g. the AP_NOT_CONNECTED set by initCurrentState.
		this.network_id = network_id;
		
		//
		// Sanity check state
		//
		
		if (this.speed > 0) {
			// Only readings above 2500 are replaced, e.g. 3000 becomes 54; 0, negative values and
			// anything up to 2500 are kept.
			if (this.speed > 2500) {
				this.speed = 54;
			}
		}
		
		//
		// Get the generic state
		//
		
		if (det == NetworkInfo.DetailedState.AUTHENTICATING)
			state = AP_AUTHENTICATING;
		else if (det == NetworkInfo.DetailedState.CONNECTING)
			state = AP_CONNECTING;
		else if (det == NetworkInfo.DetailedState.OBTAINING_IPADDR)
			state = AP_GETTING_IP_ADDRESS;
		else if (det == NetworkInfo.DetailedState.CONNECTED)
			state = AP_CONNECTED;
		else if (det == NetworkInfo.DetailedState.SUSPENDED)
			state = AP_SUSPENDED;
		else if (det == NetworkInfo.DetailedState.IDLE)
			state = AP_IDLE;
		else if (det == NetworkInfo.DetailedState.SCANNING)
			state = AP_SCANNING;
		else if (det == NetworkInfo.DetailedState.DISCONNECTED)
			state = AP_NOT_CONNECTED;
		else if (det == NetworkInfo.DetailedState.DISCONNECTING)
			state = AP_DISCONNECTING;
		else if (det == NetworkInfo.DetailedState.FAILED)
			state = AP_CONNECTION_FAILED;
		
		//
		// If the above set it to "getting ip address" or "authenticating",
		// and we actually have an IP address, change to "connected".
		//
		
		if (this.addr != 0) {
			// Example: det is OBTAINING_IPADDR but addr is already non-zero, so the reported state
			// is AP_CONNECTED instead of AP_GETTING_IP_ADDRESS.
			if (this.state == AP_GETTING_IP_ADDRESS
					|| this.state == AP_AUTHENTICATING) {
				this.state = AP_CONNECTED;
			}
		}
		
		//
		// If Soft Switching is enabled and a static IP is configured, and there
		// is no IP address yet, just say "Connected" (normally we just say
		// "getting ip address")
		//
		
		if (this.state == AP_GETTING_IP_ADDRESS) {
			if (IPAddress.isSoftSwitching()) {
				// Reads the system WIFI_USE_STATIC_IP setting, with 0 when it is absent, so only a
				// non-zero value with soft switching on promotes the state.
				if (Settings.System.getInt(context.getContentResolver(),
						Settings.System.WIFI_USE_STATIC_IP, 0) != 0) {
					this.state = AP_CONNECTED;
				}
			}
		}
		
		//
		// Tidy up
		//
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Unknown SSIDs and disconnected / scanning states carry no network
			if (this.ssid != null && this.ssid.equals("0x")) {
				this.ssid = null;
				this.bss = null;
				this.network_id = -1;
			}
			if (this.ssid != null && this.ssid.startsWith("<unknown")) {
				this.ssid = null;
				this.bss = null;
				this.network_id = -1;
			}

			// On API levels below ICE_CREAM_SANDWICH this check and the two above are skipped, so
			// SSID, BSSID and network id stay exactly as WifiInfo reported them.
			if (this.state == AP_NOT_CONNECTED || this.state == AP_SCANNING) {
				this.ssid = null;
				this.bss = null;
				this.network_id = -1;
			}
		}
	}
	
	//
	// Tracking state changes ahead of system Intents & see changes
	//
	
	public void setExpectedScan(String ssid) {
		// ssidScan is set only here; clearExpectedScan, initCurrentState, initSimulation and
		// initFromMock reset it, initFromDetailedState otherwise leaves it alone, and it is not
		// parcelled.
		ssidScan = ssid;
	}
	
	public String getExpectedScan() {
		return ssidScan;
	}
	
	public void clearExpectedScan() {
		ssidScan = null;
	}

	//
	// Whether connected with a link-local (169.254.x.x) address
	//
	
	public boolean isPrivateIPAddress() {
		if (this.state == AP_CONNECTED && this.addr != 0) {
			String str = Formatter.formatIpAddress(addr);
			return str != null && str.startsWith("169.254.");
		}
		return false;
	}
	
	//
	// Helpers
	//
	
	public boolean isWifiEnabled() {
		// Example: WIFI_ENABLING (2) gives false, while AP_NOT_CONNECTED (10) and every later AP_*
		// code give true.
		return this.state >= AP_NOT_CONNECTED;
	}
	
	//
	// Dummy state
	//
	
	public void initFromMock(BillingManager billingManager) {
		// Differs from initSimulation by setting network_id to 1 and a different SSID; the
		// billingManager argument is not read.
		state = AP_CONNECTED;
		ssid = "ASUS 802ac";
		network_id = 1;
		ssidScan = null;
		level = -47;
		addr = 1677764800;
		speed = 54;
		bss = "02:00:00:aa:bb:cc";
	}


	//
	// Debug helper
	//
	
	private static String stateToString(int state) {
		// Codes without a case here, such as AP_DISCONNECTING, AP_SUSPENDED and AP_IDLE, print as
		// their number, e.g. "17".
		switch (state) {
			case AP_NOT_CONNECTED: return "NotConnected";
			case AP_CONNECTING: return "Connecting";
			case AP_AUTHENTICATING: return "Authenticating";
			case AP_AUTH_ERROR: return "AuthError";
			case AP_GETTING_IP_ADDRESS: return "GettingIP";
			case AP_CONNECTED: return "Connected";
			case AP_CONNECTION_FAILED: return "ConnFailed";
			case AP_SCANNING: return "Scanning";
			case WIFI_DISABLED: return "WiFi disabled";
			case WIFI_DISABLING: return "WiFi disabling";
			case WIFI_ENABLING: return "WiFi enabling";
			default: return String.valueOf(state);
		}
	}
}
