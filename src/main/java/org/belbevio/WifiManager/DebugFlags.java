package org.belbevio.WifiManager;

/**
 * Global debug switch, off by default.
 */
public class DebugFlags {
	
	/*
	 * True if debug mode is enabled.
	 */
	public static boolean debugMode = false;

}
