package org.belbevio.WifiManager;

/**
 * Holds the activity's scan state: whether the location dialog was shown, auto-scanning and the
 * access point list.
 */
public class ScanState {
    boolean locationDialogShown;
    boolean autoScanning;
    APList apList;
}
