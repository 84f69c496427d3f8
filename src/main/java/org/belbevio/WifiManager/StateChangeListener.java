/*
 * Callback for state changes, either with or without the new state value.
 */
package org.belbevio.WifiManager;

public interface StateChangeListener {
    public void notifyChanged();
    public void notifyChangedTo(int state);
}
