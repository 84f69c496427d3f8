/*
 * Holds the per-network settings kept for one SSID: an optional description, an exclusion flag and
 * an icon number, where -1 means no icon.
 */
package org.belbevio.WifiManager;

public class AdvancedOption {
    public String ssid;
    public String description;
    public boolean excluded;
    public int icon;

    public AdvancedOption(String ssid) {
        this.ssid = ssid;
        this.icon = -1;
    }

    public boolean isDefault() {
        return !excluded &&
                (description == null || description.length() == 0) &&
                icon == -1;
    }
    
    public boolean hasDescription() {
    	return description != null && description.length() != 0;
    }
}
