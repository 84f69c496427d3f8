/*
 * Reads and writes per-network static IP and HTTP proxy settings on WifiConfiguration through
 * reflection on the hidden IpConfiguration enums, StaticIpConfiguration and LinkAddress classes.
 * The constructor resolves the classes, fields, methods and enum constants once, and any failed
 * lookup aborts construction. Getters read item.wfcCache and memoize the result in
 * item.addressCache or item.proxyCache. Setters clear that cache, fill a fresh WifiConfiguration
 * that carries only networkId, save it through the connector or WifiManager, then cache the
 * canonized value. The apply methods disconnect and reconnect the network.
 */
package org.belbevio.WifiManager;

import android.annotation.TargetApi;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nweo.enis.fxmd.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class NetworkOptionsLollipop extends NetworkOptions {
	private static final String TAG = "NetworkOptionsLollipop";

	/**
	 * Handles for the hidden IP classes, resolved in the constructor and shared by every getter
	 * and setter below.
	 */
	private Class mIpConfigurationIpAssignmentClass;
	private Enum[] mIpConfigurationIpAssignmentEnums;
	private Enum mIpConfigurationIpAssignmentStatic;
	private Enum mIpConfigurationIpAssignmentDHCP;
	private Class mStaticIpConfigurationClass;
	private Field mStaticIpConfigurationIpAddress;
	private Field mStaticIpConfigurationGateway;
	private Field mStaticIpConfigurationDnsServers;
	private Method mWfcGetStaticIpConfiguration;
	private Method mWfcSetStaticIpConfiguration;
	private Method mWfcGetIpAssignment;
	private Method mWfcSetIpAssignment;
	private Class mLinkAddressClass;
	private Constructor mLinkAddressClass_newAddrPrefix;
	private Method mLinkAddressGetAddress;
	private Method mLinkAddressGetPrefixLength;

	/**
	 * Handles for the hidden proxy settings, resolved the same way.
	 */
	private Class mIpConfigurationProxySettingsClass;
	private Enum[] mIpConfigurationProxySettingsEnums;
	private Enum mIpConfigurationProxySettingsStatic;
	private Enum mIpConfigurationProxySettingsNone;
	private Method mWfcGetProxySettings;
	private Method mWfcSetProxySettings;
	private Method mWfcGetHttpProxy;
	private Method mWfcSetHttpProxy;

	NetworkOptionsLollipop(NetworkConnector connector) {
		super(connector);

		try {
			this.mIpConfigurationIpAssignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
			this.mIpConfigurationIpAssignmentEnums = (Enum[]) this.mIpConfigurationIpAssignmentClass.getEnumConstants();
			// Constants are matched by name, ignoring case. If no constant matches, the field
			// stays null, and the identity checks in the getters then never match STATIC.
			for (Enum e : this.mIpConfigurationIpAssignmentEnums) {
				String name = e.name();
				if (name.equalsIgnoreCase("STATIC")) {
					this.mIpConfigurationIpAssignmentStatic = e;
				} else if (name.equalsIgnoreCase("DHCP")) {
					this.mIpConfigurationIpAssignmentDHCP = e;
				}
			}

			this.mStaticIpConfigurationClass = Class.forName("android.net.StaticIpConfiguration");
			this.mStaticIpConfigurationIpAddress = this.mStaticIpConfigurationClass.getDeclaredField("ipAddress");
			this.mStaticIpConfigurationGateway = this.mStaticIpConfigurationClass.getDeclaredField("gateway");
			this.mStaticIpConfigurationDnsServers = this.mStaticIpConfigurationClass.getDeclaredField("dnsServers");
			this.mWfcGetStaticIpConfiguration = WifiConfiguration.class.getDeclaredMethod("getStaticIpConfiguration");
			this.mWfcSetStaticIpConfiguration = WifiConfiguration.class.getDeclaredMethod("setStaticIpConfiguration", this.mStaticIpConfigurationClass);
			this.mWfcGetIpAssignment = WifiConfiguration.class.getDeclaredMethod("getIpAssignment");
			this.mWfcSetIpAssignment = WifiConfiguration.class.getDeclaredMethod("setIpAssignment", this.mIpConfigurationIpAssignmentClass);

			this.mLinkAddressClass = Class.forName("android.net.LinkAddress");
			// LinkAddress(InetAddress, int) pairs an address with its prefix length; setIpAddress
			// uses it to build the static address.
			this.mLinkAddressClass_newAddrPrefix = this.mLinkAddressClass.getConstructor(InetAddress.class, int.class);
			this.mLinkAddressGetAddress = this.mLinkAddressClass.getDeclaredMethod("getAddress");
			this.mLinkAddressGetPrefixLength = this.mLinkAddressClass.getDeclaredMethod("getPrefixLength");

			this.mIpConfigurationProxySettingsClass = Class.forName("android.net.IpConfiguration$ProxySettings");
			this.mIpConfigurationProxySettingsEnums = (Enum[]) this.mIpConfigurationProxySettingsClass.getEnumConstants();
			for (Enum e : this.mIpConfigurationProxySettingsEnums) {
				String name = e.name();
				if (name.equalsIgnoreCase("STATIC")) {
					this.mIpConfigurationProxySettingsStatic = e;
				} else if (name.equalsIgnoreCase("NONE")) {
					this.mIpConfigurationProxySettingsNone = e;
				}
			}
			this.mWfcGetProxySettings = WifiConfiguration.class.getDeclaredMethod("getProxySettings");
			this.mWfcSetProxySettings = WifiConfiguration.class.getDeclaredMethod("setProxySettings", this.mIpConfigurationProxySettingsClass);
			this.mWfcGetHttpProxy = WifiConfiguration.class.getDeclaredMethod("getHttpProxy");
			this.mWfcSetHttpProxy = WifiConfiguration.class.getDeclaredMethod("setHttpProxy", ProxyInfo.class);

			DebugLog.log(TAG, "API21 initialization done");
		} catch (Throwable x) {
			// rethrow lets checked exceptions such as ClassNotFoundException or
			// NoSuchMethodException leave the constructor unchanged, without declaring them.
			throw rethrow(x);
		}
	}

	@Override
	public IPAddress getIPAddress(APList.Item item) {
		final IPAddress rv;

		// Unknown networks yield null. A cached value is returned before any reflection runs.
		if (!item.is_known) {
			rv = null;
		} else if (item.addressCache != null) {
			rv = item.addressCache;
		} else {
			// DYNAMIC is the fallback when the assignment is not STATIC, the static config is
			// missing or invalid, or reflection throws.
			IPAddress tmp = IPAddress.DYNAMIC;

			final WifiConfiguration wfc = item.wfcCache;
			if (wfc != null) {
				try {
					Object assignment = this.mWfcGetIpAssignment.invoke(wfc);
					// The identity comparison works because enum constants are singletons.
					if (assignment == this.mIpConfigurationIpAssignmentStatic) {
						Object staticIpConfig = mWfcGetStaticIpConfiguration.invoke(wfc);
						if (staticIpConfig != null) {
							IPAddress addr = getAddressFromStaticIpConfiguration(staticIpConfig);
							if (addr != null && addr.isValid()) {
								tmp = addr;
							}
						}
					}
				} catch (Exception x) {
					Log.e(TAG, "Error getting ip assignment info", x);
				}
			}

			rv = tmp;
			// The fallback is cached as well, so a failed read is not retried until setIPAddress
			// clears the cache.
			item.addressCache = tmp;
		}

		return rv;
	}

	@Override
	public boolean canSetIPAddress(APList.Item item) {
		if (!item.is_known) {
			WifiUtils.showToast(this.mContext, R.string.advanced_options_hc_known_first);
			return false;
		}
		return true;
	}

	@Override
	public boolean setIPAddress(APList.Item item, IPAddress value) {
		// The cache is cleared first, so after a failed write the next getIPAddress reads the
		// configuration again.
		item.addressCache = null;

		WifiConfiguration wfc = new WifiConfiguration();
		wfc.networkId = item.networkId;
		if (!setIpAddress(wfc, value)) {
			return false;
		}

		// Connectors implementing ConnectorWithSave do the save themselves. Otherwise
		// updateNetwork is followed by saveConfiguration on WifiManager.
		if (this.mConnector instanceof ConnectorWithSave) {
			((ConnectorWithSave) this.mConnector).saveNetwork(wfc);
		} else {
			this.mWfm.updateNetwork(wfc);
			this.mWfm.saveConfiguration();
		}

		// The cache holds the canonized form of the value just written.
		item.addressCache = IPAddress.canonize(value);
		return true;
	}

	@Override
	public void applyIPAddress(APList.Item item, IPAddress value) {
		reconnect(item);
	}

	@Override
	public IPAddress getDefaultIPAddress(APList.Item item) {
		// No default address is offered here, unlike the settings-based path.
		return null;
	}

	@Override
	public boolean canSetProxy(APList.Item item) {
		boolean rv = false;

		if (!item.is_known) {
			WifiUtils.showToast(this.mContext, R.string.advanced_options_hc_known_first);
		} else {
			rv = true;
		}

		return rv;
	}

	@Override
	public ProxyConfig getProxyConfig(APList.Item item) {
		final ProxyConfig rv;

		if (!item.is_known) {
			rv = null;
		} else if (item.proxyCache != null) {
			rv = item.proxyCache;
		} else {
			// The same flow as getIPAddress, with ProxyConfig.NONE as the fallback.
			ProxyConfig tmp = ProxyConfig.NONE;

			final WifiConfiguration wfc = item.wfcCache;
			if (wfc != null) {
				try {
					Object proxySettings = this.mWfcGetProxySettings.invoke(wfc);
					if (proxySettings == this.mIpConfigurationProxySettingsStatic) {
						Object proxyInfoObj = mWfcGetHttpProxy.invoke(wfc);
						// The instanceof check also rejects a null result.
						if (proxyInfoObj instanceof ProxyInfo) {
							ProxyConfig config = getProxyFromProxyInfo((ProxyInfo) proxyInfoObj);
							if (config != null && config.isValid()) {
								tmp = config;
							}
						}
					}
				} catch (Exception x) {
					Log.e(TAG, "Error getting proxy info", x);
				}
			}

			rv = tmp;
			item.proxyCache = tmp;
		}

		return rv;
	}

	@Override
	public boolean setProxyConfig(APList.Item item, ProxyConfig value) {
		// Cleared before the write for the same reason as in setIPAddress.
		item.proxyCache = null;

		WifiConfiguration wfc = new WifiConfiguration();
		wfc.networkId = item.networkId;
		if (!setProxyConfig(wfc, value)) {
			return false;
		}

		if (this.mConnector instanceof ConnectorWithSave) {
			((ConnectorWithSave) this.mConnector).saveNetwork(wfc);
		} else {
			this.mWfm.updateNetwork(wfc);
			this.mWfm.saveConfiguration();
		}

		item.proxyCache = ProxyConfig.canonize(value);
		return true;
	}

	@Override
	public void applyProxyConfig(APList.Item item, ProxyConfig value) {
		reconnect(item);
	}

	private IPAddress getAddressFromStaticIpConfiguration(Object staticIpConfig) {
		try {
			IPAddress rv = new IPAddress();

			Object linkAddress = this.mStaticIpConfigurationIpAddress.get(staticIpConfig);
			if (linkAddress != null) {
				Object tmpAddrObj = this.mLinkAddressGetAddress.invoke(linkAddress);
				Object tmpPrefixLength = this.mLinkAddressGetPrefixLength.invoke(linkAddress);

				if (tmpAddrObj instanceof InetAddress && tmpPrefixLength instanceof Integer) {
					rv.address = IPAddress.formatAddress((InetAddress) tmpAddrObj);
					rv.netmask = IPAddress.formatMaskBits((Integer) tmpPrefixLength);
				}
			}

			Object tmpGateway = this.mStaticIpConfigurationGateway.get(staticIpConfig);
			if (tmpGateway instanceof InetAddress) {
				rv.gateway = IPAddress.formatAddress((InetAddress) tmpGateway);
			}

			Object dnsServers = this.mStaticIpConfigurationDnsServers.get(staticIpConfig);
			// Only the first two DNS servers are read; any third one is ignored.
			if (dnsServers instanceof List) {
				Iterator<InetAddress> iter = ((List<InetAddress>) dnsServers).iterator();
				if (iter.hasNext()) {
					rv.dns1 = IPAddress.formatAddress(iter.next());
				}
				if (iter.hasNext()) {
					rv.dns2 = IPAddress.formatAddress(iter.next());
				}
			}

			return rv;
		} catch (Throwable x) {
			// The throwable reaches getIPAddress, which logs any Exception and keeps DYNAMIC.
			throw rethrow(x);
		}
	}

	private boolean setIpAddress(WifiConfiguration config, IPAddress value) {
		try {
			// Null or the DYNAMIC sentinel switches the network to DHCP and leaves the static
			// fields untouched.
			if (value == null || value == IPAddress.DYNAMIC) {
				this.mWfcSetIpAssignment.invoke(config, this.mIpConfigurationIpAssignmentDHCP);
				return true;
			}

			// An existing StaticIpConfiguration is reused; otherwise a new one is created through
			// its no-argument constructor.
			Object staticIpConfig = this.mWfcGetStaticIpConfiguration.invoke(config);
			if (staticIpConfig == null) {
				staticIpConfig = this.mStaticIpConfigurationClass.newInstance();
			}

			InetAddress addrToSend = IPAddress.getAddress(value.address);
			InetAddress addrGateway = IPAddress.getAddress(value.gateway);
			InetAddress addrDNS1 = IPAddress.getAddress(value.dns1);
			InetAddress addrDNS2 = IPAddress.getAddress(value.dns2);

			// Address, gateway and first DNS are required, while dns2 may be null. Returning here
			// leaves config unchanged.
			if (addrToSend == null || addrGateway == null || addrDNS1 == null) {
				return false;
			}

			int prefixLength = value.getMaskBits();

			Object linkAddressObj = this.mLinkAddressClass_newAddrPrefix.newInstance(addrToSend, Integer.valueOf(prefixLength));

			this.mStaticIpConfigurationIpAddress.set(staticIpConfig, linkAddressObj);
			this.mStaticIpConfigurationGateway.set(staticIpConfig, addrGateway);

			// The DNS list is edited in place. If the field is not a List, the DNS servers are not
			// written.
			Object dnsServers = this.mStaticIpConfigurationDnsServers.get(staticIpConfig);
			if (dnsServers instanceof List) {
				List<InetAddress> list = (List<InetAddress>) dnsServers;
				list.clear();
				if (addrDNS1 != null) {
					list.add(addrDNS1);
				}
				if (addrDNS2 != null) {
					list.add(addrDNS2);
				}
			}

			// The static config is attached before the assignment switches to STATIC.
			this.mWfcSetStaticIpConfiguration.invoke(config, staticIpConfig);
			this.mWfcSetIpAssignment.invoke(config, this.mIpConfigurationIpAssignmentStatic);

			return true;

		} catch (Exception x) {
			Log.e(TAG, "Error setting IP address", x);
		}

		return false;
	}

	/**
	 * Empty exclusion entries are dropped and the rest are joined with commas. For example,
	 * ["a.com", "", "b.com"] becomes "a.com,b.com". If every entry is empty, exclude stays unset.
	 */
	private ProxyConfig getProxyFromProxyInfo(ProxyInfo proxyInfo) {
		ProxyConfig rv = new ProxyConfig();

		if (proxyInfo != null) {
			rv.host = proxyInfo.getHost();
			rv.port = proxyInfo.getPort();

			String[] exclusionList = proxyInfo.getExclusionList();
			if (exclusionList != null && exclusionList.length != 0) {
				StringBuilder excludeBuilder = new StringBuilder();
				for (String s : exclusionList) {
					if (!TextUtils.isEmpty(s)) {
						if (excludeBuilder.length() != 0) {
							excludeBuilder.append(",");
						}
						excludeBuilder.append(s);
					}
				}
				if (excludeBuilder.length() != 0) {
					rv.exclude = excludeBuilder.toString();
				}
			}
		}

		return rv;
	}

	private boolean setProxyConfig(WifiConfiguration config, ProxyConfig value) {
		try {
			// Null or the NONE sentinel turns the proxy off without building a ProxyInfo.
			if (value == null || value == ProxyConfig.NONE) {
				this.mWfcSetProxySettings.invoke(config, this.mIpConfigurationProxySettingsNone);
				return true;
			}

			List<String> excludeList = null;
			if (!TextUtils.isEmpty(value.exclude)) {
				excludeList = new ArrayList<String>();

				// The split string is trimmed and blanks are dropped. For example, " a.com ,
				// ,b.com" splits into " a.com ", " ", "b.com" and yields ["a.com", "b.com"].
				TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
				splitter.setString(value.exclude);

				for (String s : splitter) {
					if (!TextUtils.isEmpty(s)) {
						s = s.trim();
						if (!TextUtils.isEmpty(s)) {
							excludeList.add(s);
						}
					}
				}
			}

			final ProxyInfo proxyInfo;

			// The two-argument overload is used when there are no exclusions.
			if (excludeList != null) {
				proxyInfo = ProxyInfo.buildDirectProxy(value.host, value.port, excludeList);
			} else {
				proxyInfo = ProxyInfo.buildDirectProxy(value.host, value.port);
			}

			// The settings are marked STATIC before the ProxyInfo is attached. A failure in either
			// call is logged and reported as false.
			this.mWfcSetProxySettings.invoke(config, this.mIpConfigurationProxySettingsStatic);
			this.mWfcSetHttpProxy.invoke(config, proxyInfo);

			return true;
		} catch (Exception x) {
			Log.e(TAG, "Error setting proxy config", x);
		}

		return false;
	}

	/**
	 * The disconnect comes first, so the following connect re-associates using the saved
	 * configuration for networkId.
	 */
	private void reconnect(APList.Item item) {
		this.mWfm.disconnect();
		this.mConnector.connect(item.networkId, item.ssid);
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write "throw rethrow(x)", so the compiler
		// treats that path as ending.
		throw (T) thrown;
	}
}
