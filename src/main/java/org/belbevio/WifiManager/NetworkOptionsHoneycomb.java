/*
 * Reads and writes the static IP and proxy settings of saved Wi-Fi networks by reaching
 * WifiConfiguration's ipAssignment, proxySettings and linkProperties fields through reflection.
 * The constructor resolves all the needed fields, enum constants, constructors and methods once,
 * and any lookup failure is rethrown unchecked, so construction itself fails. Getters read the
 * item's cached WifiConfiguration, fall back to DYNAMIC or NONE, and store the result on the item.
 * Setters fill a WifiConfiguration and either save it or leave it for the caller, and the apply
 * methods reconnect so the change takes effect. The gateway goes through addGateway/getGateways up
 * to HONEYCOMB_MR2 and through RouteInfo routes on later versions.
 */
package org.belbevio.WifiManager;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;

import nweo.enis.fxmd.R;

class NetworkOptionsHoneycomb extends NetworkOptions {
	private static final String TAG = "NetworkOptionsHoneycomb";
	
	private Class mWfcIpAssignmentClass;
	private Field mWfcIpAssignmentField;
	private Enum[] mWfcIpAssignmentEnums;
	/**
	 * Constant whose name matches STATIC ignoring case; getIPAddress compares the field value to
	 * it by identity, so it stays null if the enum has no such constant.
	 */
	private Enum mWfcIpAssignmentStatic;
	/**
	 * Constant named DHCP, written by setIpAddress when the address is null or DYNAMIC.
	 */
	private Enum mWfcIpAssignmentDynamic;

	private Class mWfcProxySettingsClass;
	private Field mWfcProxySettingsField;
	private Enum[] mWfcProxySettingsEnums;
	private Enum mWfcProxySettingsNone;
	private Enum mWfcProxySettingsStatic;

	private Field mWfcLinkPropertiesField;

	private Class mLinkAddressClass;
	private Constructor mLinkAddressConstructor_InetAddress_int;
	private Method mLinkAddressGetAddress;
	private Method mLinkAddressGetNetworkPrefixLength;

	private Class mProxyPropertiesClass;
	private Constructor mProxyPropertiesConstructor_host_port_exclude;
	private Method mProxyPropertiesGetHost;
	private Method mProxyPropertiesGetPort;
	private Method mProxyPropertiesGetExclusionList;
	
	private Class mLinkPropertiesClass;
	private Constructor mLinkPropertiesConstructor_void;
	private Method mLinkPropertiesAddLinkAddress;
	private Method mLinkPropertiesGetLinkAddresses;
	private Method mLinkPropertiesAddDns;
	private Method mLinkPropertiesGetDnses;
	private Method mLinkPropertiesSetHttpProxy;
	private Method mLinkPropertiesGetHttpProxy;

	/**
	 * Set only when SDK_INT <= HONEYCOMB_MR2, otherwise null; setIpAddress and
	 * getAddressFromLinkProps pick the gateway path by checking which of these or the route
	 * methods is non-null.
	 */
	private Method mLinkPropertiesAddGateway;
	private Method mLinkPropertiesGetGateways;
	
	/**
	 * RouteInfo members are resolved only on versions after HONEYCOMB_MR2 and stay null before
	 * that.
	 */
	private Class mRouteInfoClass;
	private Constructor mRouteInfoConstructor_InetAddress;
	private Method mRouteInfoGetGateway;
	private Method mLinkPropertiesAddRoute;
	private Method mLinkPropertiesGetRoutes;

	@SuppressWarnings("unchecked")
	NetworkOptionsHoneycomb(NetworkConnector connector) {
		super(connector);
		
		try {
			/*
			 * WifiConfiguration
			 * 
			 * IpAssignment ipAssignment
			 * IpAssignment.STATIC
			 * IpAssignment.DHCP
			 */

			mWfcIpAssignmentField = WifiConfiguration.class.getDeclaredField("ipAssignment");
			// The field's declared type yields the enum class without naming it, and its constants
			// are scanned below by name.
			mWfcIpAssignmentClass = mWfcIpAssignmentField.getType();
			mWfcIpAssignmentEnums = (Enum[]) mWfcIpAssignmentClass.getEnumConstants();

			for (Enum e : mWfcIpAssignmentEnums) {
				String enumName = e.name();
				
				if (enumName.equalsIgnoreCase("STATIC")) {
					mWfcIpAssignmentStatic = e;
				}
				else if (enumName.equalsIgnoreCase("DHCP")) {
					mWfcIpAssignmentDynamic = e;
				}
			}

			/*
			 * WifiConfiguration
			 *
			 * ProxySettings proxySettings
			 * ProxySettings.NONE
			 * ProxySettings.STATIC
			 */

			mWfcProxySettingsField = WifiConfiguration.class.getDeclaredField("proxySettings");
			mWfcProxySettingsClass = mWfcProxySettingsField.getType();
			mWfcProxySettingsEnums = (Enum[]) mWfcProxySettingsClass.getEnumConstants();
			
			for (Enum e : mWfcProxySettingsEnums) {
				String enumName = e.name();
				
				if (enumName.equalsIgnoreCase("NONE")) {
					mWfcProxySettingsNone = e;
				}
				else if (enumName.equalsIgnoreCase("STATIC")) {
					mWfcProxySettingsStatic = e;
				}
			}
			
			/*
			 * LinkAddress
			 * 
			 * LinkAddress (InetAddress, int)
			 *  
			 *  InetAddress getAddress()
			 *  
			 *  int getNetworkPrefixLength() 
			 */

			mLinkAddressClass = Class.forName("android.net.LinkAddress");
			// getConstructor finds only public constructors, so a non-public
			// LinkAddress(InetAddress, int) fails construction through the catch below.
			mLinkAddressConstructor_InetAddress_int = mLinkAddressClass.getConstructor(InetAddress.class, int.class);
			mLinkAddressGetAddress = mLinkAddressClass.getDeclaredMethod("getAddress");
			mLinkAddressGetNetworkPrefixLength = mLinkAddressClass.getDeclaredMethod("getNetworkPrefixLength");

			/*
			 * ProxyProperties
			 * 
			 * ProxyProperties (String host, int port, String exclusionList)
			 * 
			 * String getHost()
			 * int getPort()
			 * String getExclusionList() ;
			 */

			mProxyPropertiesClass = Class.forName("android.net.ProxyProperties");
			mProxyPropertiesConstructor_host_port_exclude = mProxyPropertiesClass.getConstructor(String.class, int.class, String.class);
			mProxyPropertiesGetHost = mProxyPropertiesClass.getDeclaredMethod("getHost");
			mProxyPropertiesGetPort = mProxyPropertiesClass.getDeclaredMethod("getPort");
			mProxyPropertiesGetExclusionList = mProxyPropertiesClass.getDeclaredMethod("getExclusionList");
			
			/*
			 * WifiConfiguration
			 * 
			 * LinkProperties linkProperties;
			 */

			mWfcLinkPropertiesField = WifiConfiguration.class.getDeclaredField("linkProperties");
			
			/*
			 * LinkProperties
			 * 
			 * LinkProperties ()
			 * 
			 * void addLinkAddress(LinkAddress address)
			 * Collection<android.net.LinkAddress> getLinkAddresses()
			 * 
			 * void addDns(InetAddress dns)
			 * Collection<java.net.InetAddress> getDnses()
			 * 
			 * void setHttpProxy(ProxyProperties proxy)
			 * ProxyProperties getHttpProxy()
			 * 
			 * (API 13 and earlier) void addGateway(InetAddress gateway)
			 * (API 13 and earlier) Collection<java.net.InetAddress> getGateways()
			 * 
			 * (API 14+) RouteInfo
			 * (API 14+) addRoute(RouteInfo), getRoutes()
			 */

			mLinkPropertiesClass = mWfcLinkPropertiesField.getType();
			// The declared type of linkProperties serves as the LinkProperties class, so it is not
			// looked up by name.
			mLinkPropertiesConstructor_void = mLinkPropertiesClass.getConstructor();

			mLinkPropertiesAddLinkAddress = mLinkPropertiesClass.getDeclaredMethod("addLinkAddress", mLinkAddressClass);
			mLinkPropertiesGetLinkAddresses = mLinkPropertiesClass.getDeclaredMethod("getLinkAddresses");

			mLinkPropertiesAddDns = mLinkPropertiesClass.getDeclaredMethod("addDns", InetAddress.class);
			mLinkPropertiesGetDnses = mLinkPropertiesClass.getDeclaredMethod("getDnses");
			
			mLinkPropertiesSetHttpProxy = mLinkPropertiesClass.getDeclaredMethod("setHttpProxy", mProxyPropertiesClass);
			mLinkPropertiesGetHttpProxy = mLinkPropertiesClass.getDeclaredMethod("getHttpProxy");
			
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				mLinkPropertiesAddGateway = mLinkPropertiesClass.getDeclaredMethod("addGateway", InetAddress.class);
				mLinkPropertiesGetGateways = mLinkPropertiesClass.getDeclaredMethod("getGateways");
			}
			else {
				mRouteInfoClass = Class.forName("android.net.RouteInfo");
				mRouteInfoConstructor_InetAddress = mRouteInfoClass.getDeclaredConstructor(InetAddress.class);
				mRouteInfoGetGateway = mRouteInfoClass.getDeclaredMethod("getGateway");
				
				mLinkPropertiesAddRoute = mLinkPropertiesClass.getDeclaredMethod("addRoute", mRouteInfoClass);
				mLinkPropertiesGetRoutes = mLinkPropertiesClass.getDeclaredMethod("getRoutes");
			}
		}
		catch (Throwable x) {
			// Reflection exceptions are checked; rethrow passes them on unwrapped and unchecked.
			throw rethrow(x);
		}
	}

	@Override
	public IPAddress getDefaultIPAddress(APList.Item item) {
		// No default address is offered on this path.
		return null;
	}
	
	@Override
	public IPAddress getIPAddress(APList.Item item) {
		IPAddress addr = null;
		
		// Only saved networks have a configuration to read, so unknown items give null, and
		// nothing is cached for them.
		if (!item.is_known) {
			return null;
		}

		if (item.addressCache != null) {
			return item.addressCache;
		}

		// DYNAMIC is the answer whenever there is no cached configuration, assignment is not
		// STATIC, or linkProperties is null.
		addr = IPAddress.DYNAMIC;
		
		if (item.wfcCache != null) {
			try {
				Object ip;
				Object lp;
				
				ip = mWfcIpAssignmentField.get(item.wfcCache);
				
				if (ip == mWfcIpAssignmentStatic) {
					lp = mWfcLinkPropertiesField.get(item.wfcCache);
					
					if (lp != null) {
						addr = getAddressFromLinkProps(lp);
						
						// A parsed address that fails isValid, for example one with no address
						// entry, is reported as DYNAMIC instead.
						if (addr == null || !addr.isValid()) {
							addr = IPAddress.DYNAMIC;
						}
					}
				}
			}
			catch (Exception e) {
				// getAddressFromLinkProps rethrows its failure, which lands here; addr is then
				// still DYNAMIC and is cached as such.
				Log.e(TAG, "Error getting ip assignment info", e);
			}
		}

		// Caching every outcome, including DYNAMIC, lets later calls skip reflection until a
		// setter clears or replaces the cache.
		item.addressCache = addr;
		return addr;
	}

	@Override
	public boolean canSetIPAddress(APList.Item item) {
		if (!item.is_known) {
			WifiUtils.showToast(mContext, R.string.advanced_options_hc_known_first);
			return false;
		}
		
		return true;
	}

	@Override
	public boolean setIPAddress(APList.Item item, IPAddress newAddress) {
		boolean rc = false;		
		// Clearing first means a failed set leaves no stale value, and the next getIPAddress
		// rereads wfcCache.
		item.addressCache = null;

		// The new configuration carries only networkId plus the fields setIpAddress fills.
		WifiConfiguration config = new WifiConfiguration();
		config.networkId = item.networkId;

		if (setIpAddress(config, newAddress)) {
			// Connectors that can save a network store the partial configuration. Otherwise it
			// goes to WifiManager, whose whole configuration is then saved.
			if (mConnector instanceof ConnectorWithSave) {
				((ConnectorWithSave) mConnector).saveNetwork(config);
			}
			else {
				mWfm.updateNetwork(config);
				mWfm.saveConfiguration();
			}
			
			// The cache takes the canonical form of the new address only after the save call has
			// been made.
			item.addressCache = IPAddress.canonize(newAddress);
			rc = true;
		}
		
		return rc;
	}
	
	@Override
	public void applyIPAddress(APList.Item item, IPAddress newAddress) {
		// Settings saved for a network apply on its next connection, so this reconnects;
		// newAddress is not used.
		reconnect(item);
	}

	@Override
	public void setIPAddress(APList.Item item, WifiConfiguration config, IPAddress newAddress) {
		// This variant only writes into the caller's configuration and saves nothing;
		// addressHandled records that it succeeded.
		if (setIpAddress(config, newAddress)) {
			item.addressHandled = true;
			item.addressCache = IPAddress.canonize(newAddress);
		}
	}

	@Override
	public boolean canSetProxy(APList.Item item) {
		if (!item.is_known) {
			WifiUtils.showToast(mContext, R.string.advanced_options_hc_known_first);
			return false;
		}
		
		return true;
	}

	@Override
	public ProxyConfig getProxyConfig(APList.Item item) {
		// Follows the same steps as getIPAddress, with proxySettings, NONE and proxyCache in place
		// of the address parts.
		ProxyConfig cfg = null;

		if (!item.is_known) {
			return null;
		}

		if (item.proxyCache != null) {
			return item.proxyCache;
		}

		cfg = ProxyConfig.NONE;
		
		if (item.wfcCache != null) {
			try {
				Object proxySettings;
				Object lp;
				
				proxySettings = mWfcProxySettingsField.get(item.wfcCache);
				
				if (proxySettings == mWfcProxySettingsStatic) {
					lp = mWfcLinkPropertiesField.get(item.wfcCache);
					
					if (lp != null) {
						cfg = getProxyFromLinkProps(lp);
						
						if (cfg == null || !cfg.isValid()) {
							cfg = ProxyConfig.NONE;
						}
					}
				}
			}
			catch (Exception e) {
				Log.e(TAG, "Error getting proxy info", e);
			}
		}

		item.proxyCache = cfg;
		return cfg;
	}

	@Override
	public boolean setProxyConfig(APList.Item item, ProxyConfig newProxy) {
		boolean rc = false;
		// Mirrors setIPAddress: clear the cache, fill a configuration holding only networkId,
		// save, then cache the canonical proxy.
		item.proxyCache = null;

		WifiConfiguration config = new WifiConfiguration();
		config.networkId = item.networkId;

		if (setProxyConfig(config, newProxy)) {
			// Connectors that can save a network store the partial configuration. Otherwise it
			// goes to WifiManager, whose whole configuration is then saved.
			if (mConnector instanceof ConnectorWithSave) {
				((ConnectorWithSave) mConnector).saveNetwork(config);
			}
			else {
				mWfm.updateNetwork(config);
				mWfm.saveConfiguration();
			}
			
			item.proxyCache = ProxyConfig.canonize(newProxy);
			rc = true;
		}
		
		return rc;
	}

	@Override
	public void applyProxyConfig(APList.Item item, ProxyConfig newProxy) {
		// Reconnects so the saved proxy takes effect; newProxy is not used.
		reconnect(item);
	}

	@Override
	public void setProxyConfig(APList.Item item, WifiConfiguration config, ProxyConfig newProxy) {
		// Writes into the caller's configuration without saving, and marks proxyHandled on
		// success.
		if (setProxyConfig(config, newProxy)) {
			item.proxyHandled = true;
			item.proxyCache = ProxyConfig.canonize(newProxy);
		}
	}

	private boolean setIpAddress(WifiConfiguration config, IPAddress newAddress) {
		boolean rc = false;
		
		try {
			// A null address is treated like DYNAMIC and selects DHCP, leaving linkProperties
			// untouched.
			if (newAddress != null && newAddress != IPAddress.DYNAMIC) {
				Object lp = mWfcLinkPropertiesField.get(config);
				
				// Existing link properties are reused when present, otherwise an empty instance is
				// built.
				if (lp == null) {
					lp = mLinkPropertiesConstructor_void.newInstance();
				}
				
				InetAddress address = IPAddress.getAddress(newAddress.address);
				InetAddress gateway = IPAddress.getAddress(newAddress.gateway);
				InetAddress dns1 = IPAddress.getAddress(newAddress.dns1);
				InetAddress dns2 = IPAddress.getAddress(newAddress.dns2);

				// Address, gateway and first DNS are required and dns2 is optional; returning here
				// leaves config unchanged, since nothing has been set yet.
				if (address == null || gateway == null || dns1 == null) {
					return false;
				}

				mWfcIpAssignmentField.set(config, mWfcIpAssignmentStatic);

				// getMaskBits supplies the prefix length that LinkAddress pairs with the address.
				int maskBits = newAddress.getMaskBits();
				Object linkAddress = mLinkAddressConstructor_InetAddress_int.newInstance(address, maskBits);
				
				// These calls add to lp rather than replace, so entries already present in reused
				// link properties remain.
				mLinkPropertiesAddLinkAddress.invoke(lp, linkAddress);
				mLinkPropertiesAddDns.invoke(lp, dns1);

				if (dns2 != null) {
					mLinkPropertiesAddDns.invoke(lp, dns2);
				}

				// Exactly one gateway path is non-null, chosen by SDK version in the constructor.
				if (mLinkPropertiesAddGateway != null) {
					mLinkPropertiesAddGateway.invoke(lp, gateway);
				}
				else if (mLinkPropertiesAddRoute != null) {
					Object route = mRouteInfoConstructor_InetAddress.newInstance(gateway);
					mLinkPropertiesAddRoute.invoke(lp, route);
				}
				
				// Writing lp back is needed when it was newly built, since until then config does
				// not reference it.
				mWfcLinkPropertiesField.set(config, lp);
			}
			else {
				mWfcIpAssignmentField.set(config, mWfcIpAssignmentDynamic);
			}
			
			// Both branches report success; an exception part way through returns false, but
			// fields already set on config keep their new values.
			rc = true;
		}
		catch (Exception e) {
			Log.e(TAG, "Error setting IP address", e);
		}
		
		return rc;
	}
	
	private IPAddress getAddressFromLinkProps(Object lp) {
		try {
			IPAddress addr = new IPAddress();
			Collection addrList = (Collection) mLinkPropertiesGetLinkAddresses.invoke(lp);
			Collection dnsList = (Collection) mLinkPropertiesGetDnses.invoke(lp);
			Iterator<Object> it;
			
			/*
			 * Address & netmask
			 */
			
			it = addrList.iterator();
			
			// Only the first link address is read; any others are ignored.
			if (it.hasNext()) {
				Object la = it.next();
				
				addr.address = IPAddress.formatAddress((InetAddress) mLinkAddressGetAddress.invoke(la));
				addr.netmask = IPAddress.formatMaskBits((Integer) mLinkAddressGetNetworkPrefixLength.invoke(la));
			}
			
			/*
			 * DNS
			 */
			
			it = dnsList.iterator();
			
			// The first two DNS servers fill dns1 and dns2, and further ones are ignored.
			if (it.hasNext()) {
				addr.dns1 = IPAddress.formatAddress((InetAddress) it.next());
			}

			if (it.hasNext()) {
				addr.dns2 = IPAddress.formatAddress((InetAddress) it.next());
			}
			
			/*
			 * Gateway
			 */
			
			if (mLinkPropertiesGetGateways != null) {
				// Up to HONEYCOMB_MR2 the first gateway is used; later versions take the gateway
				// of the first route.
				Collection gwList = (Collection) mLinkPropertiesGetGateways.invoke(lp);
				it = gwList.iterator();
				
				if (it.hasNext()) {
					addr.gateway = IPAddress.formatAddress((InetAddress) it.next());
				}
			}
			else if (mLinkPropertiesGetRoutes != null) {
				Collection rtList = (Collection) mLinkPropertiesGetRoutes.invoke(lp);
				it = rtList.iterator();
				
				if (it.hasNext()) {
					Object rt = it.next();
					
					addr.gateway = IPAddress.formatAddress((InetAddress) mRouteInfoGetGateway.invoke(rt));
				}
			}
			
			// Parts not found keep whatever IPAddress defaults to, and getIPAddress then checks
			// isValid.
			return addr;
		}
		catch (Throwable th) {
			// getIPAddress catches and logs this as an Exception.
			throw rethrow(th);
		}
	}

	private boolean setProxyConfig(WifiConfiguration config, ProxyConfig newProxy) {
		boolean rc = false;
		
		try {
			if (newProxy != null && newProxy != ProxyConfig.NONE) {
				Object lp = mWfcLinkPropertiesField.get(config);
				
				if (lp == null) {
					lp = mLinkPropertiesConstructor_void.newInstance();
				}
				
				// An empty host or port 0 returns false before config is changed.
				if (TextUtils.isEmpty(newProxy.host) || newProxy.port == 0) {
					return false;
				}

				mWfcProxySettingsField.set(config, mWfcProxySettingsStatic);

				// A null exclusion list is passed as an empty string.
				Object proxyProperties = mProxyPropertiesConstructor_host_port_exclude.newInstance(
						newProxy.host,
						newProxy.port,
						newProxy.exclude != null ? newProxy.exclude : "");
				
				mLinkPropertiesSetHttpProxy.invoke(lp, proxyProperties);
				mWfcLinkPropertiesField.set(config, lp);
			}
			else {
				mWfcProxySettingsField.set(config, mWfcProxySettingsNone);
			}
			
			rc = true;
		}
		catch (Exception e) {
			Log.e(TAG, "Error setting proxy config", e);
		}
		
		return rc;
	}

	private ProxyConfig getProxyFromLinkProps(Object lp) {
		try {
			ProxyConfig cfg = new ProxyConfig();
			// If no proxy is set this is null, and Method.invoke on a null target throws
			// NullPointerException, which getProxyConfig catches, leaving NONE.
			Object proxyProperties = mLinkPropertiesGetHttpProxy.invoke(lp);
			
			cfg.host = (String) mProxyPropertiesGetHost.invoke(proxyProperties);
			// The boxed Integer result is unboxed into port.
			cfg.port = (Integer) mProxyPropertiesGetPort.invoke(proxyProperties);
			cfg.exclude = (String) mProxyPropertiesGetExclusionList.invoke(proxyProperties);
			
			return cfg;
		}
		catch (Throwable th) {
			throw rethrow(th);
		}
	}

	private void reconnect(APList.Item item) {
		// Disconnecting first makes the connector's connect start a new association that picks up
		// the saved settings.
		mWfm.disconnect();
		mConnector.connect(item.networkId, item.ssid);
	}

	/*
	 * Throws any throwable unchecked, without wrapping it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable leaves as is; the
		// declared return type only lets callers write throw rethrow(x).
		throw (T) thrown;
	}
}
