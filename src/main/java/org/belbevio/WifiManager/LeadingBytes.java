package org.belbevio.WifiManager;

/**
 * First part of the key bytes joined by APList.assembleBytes (placeholder; the real data is not in the sources).
 */
final class LeadingBytes {
	/**
	 * final fixes only the reference; the 98 bytes can still be written.
	 */
	static final byte[] PART = new byte[98];
}
