package org.belbevio.WifiManager;

/**
 * Holds the activity's scan state: enabled, auto-scanning and the access point list.
 */
public class ScanState {
    boolean enabled;
    boolean autoScanning;
    APList apList;
}
