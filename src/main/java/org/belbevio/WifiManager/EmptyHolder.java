/*
 * A final class that declares no members and carries no state.
 */
package org.belbevio.WifiManager;

public final class EmptyHolder {}
