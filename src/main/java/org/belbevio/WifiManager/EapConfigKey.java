package org.belbevio.WifiManager;

/**
 * EAP settings of a network. Each name is both the WifiConfiguration EnterpriseField name (below
 * API 18; private_key only up to API 15, key_id, engine and engine_id from API 16) and the
 * WifiEnterpriseConfig field key (API 18 and up), so name() serves as the lookup key.
 */
public enum EapConfigKey {
	/**
	 * Renaming or re-spelling a constant breaks both lookups, since name() must equal the platform
	 * field name.
	 */
	eap, phase2, identity, anonymous_identity, password, client_cert, private_key, ca_cert, key_id,
	engine, engine_id
}
