/*
 * Lets a validation listener ask its sender whether the input is complete.
 */
package org.belbevio.WifiManager.controller;

public interface ValidationSender {
	public boolean isValid();
}
