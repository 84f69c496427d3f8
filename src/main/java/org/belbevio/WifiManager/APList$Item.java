package org.belbevio.WifiManager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

import wifi.manager.app.R;

public class APList$Item implements Parcelable {
	public static final Parcelable.Creator<APList$Item> CREATOR = new ItemCreator();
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

	public APList$Item() {
	}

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

	public String getCapsString(Context paramContext) {
		if (this.security == 0) {
			String str = paramContext.getString(R.string.auth_features_open);
			if (this.is_ibss)
				str = new StringBuilder(String.valueOf(str)).append(" [IBSS]").toString();
			return str;
		}
		if (this.is_live)
			return this.caps;
		return WifiUtils.getAuthFeatureName(paramContext, this.security);
	}

	public String channelToText() {
		if (this.channel == 0)
			return new StringBuilder(String.valueOf(this.freq)).append(" mHz").toString();
		return String.valueOf(this.channel);
	}

	public String toString() {
		return String.format("ssid: %s caps: %s is_known: %b is_live: %b is_hidden: %b, networkId: %d, channel: %d, freq: %d, level: %d", new Object[] { this.ssid, this.caps,
				Boolean.valueOf(this.is_known), Boolean.valueOf(this.is_live), Boolean.valueOf(this.is_hidden), Integer.valueOf(this.networkId), Integer.valueOf(this.channel),
				Integer.valueOf(this.freq), Integer.valueOf(this.level) });
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeString(this.ssid);
		paramParcel.writeString(this.caps);
		paramParcel.writeInt(this.is_known ? 1 : 0);
		paramParcel.writeInt(this.is_live ? 1 : 0);
		paramParcel.writeInt(this.is_hidden ? 1 : 0);
		paramParcel.writeInt(this.is_ibss ? 1 : 0);
		paramParcel.writeInt(this.networkId);
		paramParcel.writeInt(this.security);
		paramParcel.writeInt(this.freq);
		paramParcel.writeInt(this.channel);
		paramParcel.writeInt(this.level);
		paramParcel.writeString(this.bss);
		paramParcel.writeInt(this.updateSeed);
	}

	APList$Item(Parcel paramParcel) {
		this.ssid = paramParcel.readString();
		this.caps = paramParcel.readString();
		this.is_known = paramParcel.readInt() != 0;
		this.is_live = paramParcel.readInt() != 0;
		this.is_hidden = paramParcel.readInt() != 0;
		this.is_ibss = paramParcel.readInt() != 0;
		this.networkId = paramParcel.readInt();
		this.security = paramParcel.readInt();
		this.freq = paramParcel.readInt();
		this.channel = paramParcel.readInt();
		this.level = paramParcel.readInt();
		this.bss = paramParcel.readString();
		this.updateSeed = paramParcel.readInt();
	}
}
