/*
 * Receives notice that the sender's validity may have changed.
 */
package org.belbevio.WifiManager.controller;

public interface OnValidationListener {
	public void onValidationChanged(ValidationSender sender);
}
