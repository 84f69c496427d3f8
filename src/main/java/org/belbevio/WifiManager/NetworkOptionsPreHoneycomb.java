/*
 * Keeps per-SSID IP settings in AdvancedOptionsStore and applies them through IPAddress's
 * system-wide static enable and disable calls. Proxy options are unsupported: canSetProxy is
 * false, the getter returns null, and the setter reports success without storing anything.
 */
package org.belbevio.WifiManager;

class NetworkOptionsPreHoneycomb extends NetworkOptions {

	NetworkOptionsPreHoneycomb(NetworkConnector connector) {
		super(connector);
	}

	@Override
	public IPAddress getDefaultIPAddress(APList.Item item) {
		return IPAddress.getCurrentFromSettings(this.mContext, false);
	}

	@Override
	public IPAddress getIPAddress(APList.Item item) {
		IPAddress rv = AdvancedOptionsStore.getInstance(this.mContext).getAddress(item.ssid);
		// An SSID with no stored entry is treated as DYNAMIC.
		return rv != null ? rv : IPAddress.DYNAMIC;
	}

	@Override
	public boolean canSetIPAddress(APList.Item item) {
		return true;
	}

	@Override
	public boolean setIPAddress(APList.Item item, IPAddress address) {
		AdvancedOptionsStore store = AdvancedOptionsStore.getInstance(this.mContext);
		String ssid = item.ssid;
		// Null is normalized to the DYNAMIC sentinel before it is stored.
		if (address == null || address == IPAddress.DYNAMIC) {
			store.setAddress(ssid, IPAddress.DYNAMIC);
		} else {
			store.setAddress(ssid, address);
		}
		return true;
	}

	@Override
	public void applyIPAddress(APList.Item item, IPAddress address) {
		if (address == null || address == IPAddress.DYNAMIC) {
			IPAddress.disableStatic(this.mContext);
		} else {
			address.enableStatic(this.mContext);
		}
	}

	@Override
	public boolean canSetProxy(APList.Item item) {
		return false;
	}

	@Override
	public ProxyConfig getProxyConfig(APList.Item item) {
		return null;
	}

	@Override
	public boolean setProxyConfig(APList.Item item, ProxyConfig config) {
		return true;
	}

	@Override
	public void applyProxyConfig(APList.Item item, ProxyConfig config) {
		// do nothing
	}
}
