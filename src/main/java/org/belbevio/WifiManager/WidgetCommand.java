/*
 * Command with a single action, execute, implemented by the wifi and tether toggle commands.
 */
package org.belbevio.WifiManager;

interface WidgetCommand {
    void execute();
}
