package org.belbevio.WifiManager;

/**
 * Told when a NetIconButton's checked state really changes.
 */
public interface OnIconCheckedChangeListener {
	/**
	 * isChecked is the new state; a setChecked that keeps the state makes no call.
	 */
	public void onCheckedChanged(NetIconButton button, boolean isChecked);
}
