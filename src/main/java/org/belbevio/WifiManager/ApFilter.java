/*
 * Two-outcome callback: an implementer is told either good() or bad(), with no further data.
 */
package org.belbevio.WifiManager;

public interface ApFilter {
	void good();

	void bad();
}
