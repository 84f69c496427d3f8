package org.belbevio.WifiManager;

enum ListAction
{
	CONNECT, DISCONNECT, FORGET
}
