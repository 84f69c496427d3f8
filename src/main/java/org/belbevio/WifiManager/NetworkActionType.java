/*
 * Three constants naming network actions: connect, disconnect and forget.
 */
package org.belbevio.WifiManager;

enum NetworkActionType
{
	CONNECT, DISCONNECT, FORGET
}
