/*
 * Reads a whitespace-separated access point file into Robolectric's Wi-Fi shadow. Each line gives
 * the SSID, BSSID, capabilities, level and frequency, with an optional sixth field of comma-joined
 * flags. Lines with fewer than five fields or starting with # are skipped. The flags add the
 * network as a saved configuration and mark it as the current connection.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: fills Robolectric's shadow WifiManager from a text file of access points. */
public final class AccessPoints {
	private AccessPoints() {
	}

	public static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Loads the file: Wi-Fi on, scan results set, saved networks added, the connected one set. */
	public static void load(String path) throws IOException {
		WifiManager wm = wifiManager();
		wm.setWifiEnabled(true);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 5 || f[0].startsWith("#")) {
				continue;
			}
			// contains() matches substrings, so "saved,connected" and "connected,saved" act alike.
			String flags = f.length > 5 ? f[5] : "";
			int level = Integer.parseInt(f[3]);
			int freq = Integer.parseInt(f[4]);
			// A frequency of 0 keeps the network out of the scan results, but it can still be
			// saved or connected.
			if (freq != 0) {
				ScanResult sr = new ScanResult();
				sr.SSID = f[0];
				sr.BSSID = f[1];
				sr.capabilities = f[2];
				sr.level = level;
				sr.frequency = freq;
				results.add(sr);
			}
			// Stays -1 unless the line is saved, so a connected but unsaved network reports id -1.
			int networkId = -1;
			if (flags.contains("saved")) {
				WifiConfiguration wc = new WifiConfiguration();
				// Saved configurations hold the SSID in quotes, unlike scan results.
				wc.SSID = "\"" + f[0] + "\"";
				// EAP is checked before PSK, and capabilities with neither are saved as an open
				// network.
				if (f[2].contains("EAP")) {
					wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				} else if (f[2].contains("PSK")) {
					wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				} else {
					wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				}
				networkId = wm.addNetwork(wc);
			}
			if (flags.contains("connected")) {
				WifiInfo info = ShadowWifiInfo.newInstance();
				ShadowWifiInfo si = shadowOf(info);
				si.setSSID(f[0]); // bare: WifiInfo.getSSID() adds the quotes, as on a device
				si.setBSSID(f[1]);
				si.setRssi(level);
				si.setFrequency(freq);
				si.setLinkSpeed(72);
				si.setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 23}));
				si.setNetworkId(networkId);
				si.setSupplicantState(SupplicantState.COMPLETED);
				shadowOf(wm).setConnectionInfo(info);
			}
		}
		// The scan results are set once, after every line has been read.
		shadowOf(wm).setScanResults(results);
	}
}
