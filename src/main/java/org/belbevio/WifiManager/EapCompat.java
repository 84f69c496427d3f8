package org.belbevio.WifiManager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads and writes the EAP settings of a WifiConfiguration, and talks to the credential storage
 * that holds EAP certificates. Below API 18 the settings are WifiConfiguration EnterpriseField
 * objects, reached by reflection; from API 18 they live in config.enterpriseConfig, whose
 * certificate and engine fields are reached by reflection on getFieldValue/setFieldValue.
 */
public class EapCompat {
	private static final String TAG = "EapCompat";
	
	/** Eap method names, indexed by the WifiEnterpriseConfig.Eap constants. */
	private static final String[] EAP_NAMES = { "PEAP", "TLS", "TTLS", "PWD", "SIM", "AKA", "AKA'" };
	/** Phase 2 names, indexed by the WifiEnterpriseConfig.Phase2 constants (0 is NONE). */
	private static final String[] PHASE2_NAMES = { "", "PAP", "MSCHAP", "MSCHAPV2", "GTC", "SIM", "AKA", "AKA'" };
	/**
	 * Phase 2 values carry this prefix on both API paths. For example, Phase2 constant 3 reads as
	 * "auth=MSCHAPV2", and setConfigValue accepts it with or without the prefix.
	 */
	private static final String PHASE2_PREFIX = "auth=";
	
	private static EapCompat sInstance;
	/**
	 * Set even when the probe finds nothing, so a device without EAP access answers null at once
	 * and is not probed on every call.
	 */
	private static boolean sInstanceTried;
	
	private boolean mHasEnterpriseConfig;
	
	// Below API 18: WifiConfiguration.EnterpriseField
	private Method mEnterpriseFieldValue;
	private Method mEnterpriseFieldSetValue;
	
	// API 18 and up: WifiEnterpriseConfig
	private Method mWecGetFieldValue;
	private Method mWecSetFieldValue;
	
	// Legacy credential storage, android.security.KeyStore
	private Object mKeyStore;
	private Method mKeyStoreState;
	private Method mKeyStoreTest;
	private Method mKeyStoreList;
	
	/**
	 * Answers null when this device's WifiConfiguration has no EAP settings that can be reached.
	 */
	public static synchronized EapCompat getInstance() {
		if (!sInstanceTried) {
			sInstanceTried = true;
			
			EapCompat compat = new EapCompat();
			// From API 18, enterpriseConfig is always there. Below it, the instance is kept only
			// when reflection found EnterpriseField.value, which getConfigValue relies on.
			if (compat.mHasEnterpriseConfig || compat.mEnterpriseFieldValue != null) {
				sInstance = compat;
			}
		}
		return sInstance;
	}
	
	private EapCompat() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mHasEnterpriseConfig = true;
			
			try {
				mWecGetFieldValue = WifiEnterpriseConfig.class.getMethod("getFieldValue", String.class);
				mWecSetFieldValue = WifiEnterpriseConfig.class.getMethod("setFieldValue", String.class, String.class);
			} catch (Exception x) {
				Log.e(TAG, "Can't get WifiEnterpriseConfig field methods", x);
				// With these null, the reflective keys throw UnsupportedOperationException and
				// hasConfigKey answers false for them.
				mWecGetFieldValue = null;
				mWecSetFieldValue = null;
			}
		}
		else {
			try {
				Class fieldClass = Class.forName("android.net.wifi.WifiConfiguration$EnterpriseField");
				mEnterpriseFieldSetValue = fieldClass.getMethod("setValue", String.class);
				mEnterpriseFieldValue = fieldClass.getMethod("value");
			} catch (Exception x) {
				Log.e(TAG, "Can't get EnterpriseField methods", x);
				mEnterpriseFieldValue = null;
			}
		}
		
		// The key store probe runs on every API level, apart from the config path chosen above.
		try {
			Class keyStoreClass = Class.forName("android.security.KeyStore");
			mKeyStore = keyStoreClass.getMethod("getInstance").invoke(null);
			
			// state() from API 16, test() before it; list() from API 23, saw() before it
			mKeyStoreState = getMethodOrNull(keyStoreClass, "state");
			if (mKeyStoreState == null) {
				// Throws when neither state() nor test() exists, which lands in the catch and
				// leaves mKeyStore null.
				mKeyStoreTest = keyStoreClass.getMethod("test");
			}
			mKeyStoreList = getMethodOrNull(keyStoreClass, "list", String.class);
			if (mKeyStoreList == null) {
				mKeyStoreList = keyStoreClass.getMethod("saw", String.class);
			}
		} catch (Exception x) {
			// Newer systems have no legacy key store that could be locked
			Log.i(TAG, "No legacy key store: " + x);
			// A null mKeyStore makes isUnlocked answer true and getCertificateAliases answer null.
			mKeyStore = null;
		}
	}
	
	/**
	 * Only a missing method gives null; any other reflection failure still throws.
	 */
	private static Method getMethodOrNull(Class cls, String name, Class... parameterTypes) {
		try {
			return cls.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException x) {
			return null;
		}
	}
	
	/**
	 * True when a certificate or key of the config is kept in the key store, which must then be
	 * unlocked before connecting.
	 */
	public static boolean requiresKeystore(WifiConfiguration config) {
		EapCompat compat = getInstance();
		if (compat == null || config == null || !isEapConfig(config)) {
			return false;
		}
		
		try {
			// If one of these reads throws, the catch below ends the check with false.
			if (isKeystoreValue(compat.getConfigValue(config, EapConfigKey.ca_cert))
					|| isKeystoreValue(compat.getConfigValue(config, EapConfigKey.client_cert))) {
				return true;
			}
			// private_key exists only as a field below API 16, and hasConfigKey answers false for
			// it from API 18, so it is checked before reading.
			if (compat.hasConfigKey(config, EapConfigKey.private_key)
					&& isKeystoreValue(compat.getConfigValue(config, EapConfigKey.private_key))) {
				return true;
			}
			if (compat.hasConfigKey(config, EapConfigKey.engine)
					&& "1".equals(compat.getConfigValue(config, EapConfigKey.engine))) {
				return true;
			}
		} catch (Exception x) {
			Log.e(TAG, "Can't read EAP key store settings", x);
		}
		return false;
	}
	
	private static boolean isKeystoreValue(String value) {
		return value != null && value.startsWith("keystore://");
	}
	
	public static boolean isEapConfig(WifiConfiguration config) {
		// Both key management types count as EAP; a config with neither is never asked about the
		// key store.
		return config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(KeyMgmt.IEEE8021X);
	}
	
	public boolean hasConfigKey(WifiConfiguration config, EapConfigKey key) throws Exception {
		if (mHasEnterpriseConfig) {
			// WifiEnterpriseConfig has no private_key. The certificate and engine keys are
			// reachable only through the reflected getFieldValue.
			switch (key) {
			case private_key:
				return false;
			case ca_cert:
			case client_cert:
			case key_id:
			case engine:
			case engine_id:
				return mWecGetFieldValue != null;
			default:
				return true;
			}
		}
		
		// Below API 18, a public WifiConfiguration field of the same name decides. For example,
		// private_key is present only up to API 15.
		try {
			WifiConfiguration.class.getField(key.name());
			return true;
		} catch (NoSuchFieldException x) {
			return false;
		}
	}
	
	public String getConfigValue(WifiConfiguration config, EapConfigKey key) throws Exception {
		if (!mHasEnterpriseConfig) {
			Object field = WifiConfiguration.class.getField(key.name()).get(config);
			// The field holds an EnterpriseField object, whose value() gives the string.
			return (String) mEnterpriseFieldValue.invoke(field);
		}
		
		WifiEnterpriseConfig wec = config.enterpriseConfig;
		switch (key) {
		case eap: {
			int method = wec.getEapMethod();
			// The EAP_NAMES order must match the Eap constants: method 1 gives "TLS". An
			// out-of-range method gives null.
			return method >= 0 && method < EAP_NAMES.length ? EAP_NAMES[method] : null;
		}
		case phase2: {
			int method = wec.getPhase2Method();
			// No phase 2 method gives "", not null.
			return method > 0 && method < PHASE2_NAMES.length ? PHASE2_PREFIX + PHASE2_NAMES[method] : "";
		}
		case identity:
			return wec.getIdentity();
		case anonymous_identity:
			return wec.getAnonymousIdentity();
		case password:
			return wec.getPassword();
		case private_key:
			throw new IllegalArgumentException("No such EAP field: " + key);
		default:
			if (mWecGetFieldValue == null) {
				throw new UnsupportedOperationException("No access to EAP field: " + key);
			}
			return (String) mWecGetFieldValue.invoke(wec, key.name());
		}
	}
	
	public void setConfigValue(WifiConfiguration config, EapConfigKey key, String value) throws Exception {
		if (!mHasEnterpriseConfig) {
			Object field = WifiConfiguration.class.getField(key.name()).get(config);
			// setValue changes the EnterpriseField inside config, so the config itself is updated.
			mEnterpriseFieldSetValue.invoke(field, value);
			return;
		}
		
		WifiEnterpriseConfig wec = config.enterpriseConfig;
		switch (key) {
		case eap:
			// A null or unknown name throws IllegalArgumentException, leaving the method
			// unchanged.
			wec.setEapMethod(indexOf(EAP_NAMES, value));
			break;
		case phase2:
			// "auth=GTC" and "GTC" both set method 4. Null and "" both set 0, which is NONE.
			if (value != null && value.startsWith(PHASE2_PREFIX)) {
				value = value.substring(PHASE2_PREFIX.length());
			}
			wec.setPhase2Method(value == null ? 0 : indexOf(PHASE2_NAMES, value));
			break;
		case identity:
			wec.setIdentity(value);
			break;
		case anonymous_identity:
			wec.setAnonymousIdentity(value);
			break;
		case password:
			wec.setPassword(value);
			break;
		case private_key:
			throw new IllegalArgumentException("No such EAP field: " + key);
		default:
			if (mWecSetFieldValue == null) {
				throw new UnsupportedOperationException("No access to EAP field: " + key);
			}
			// The remaining keys pass through by name, so each must match a WifiEnterpriseConfig
			// field key.
			mWecSetFieldValue.invoke(wec, key.name(), value);
			break;
		}
	}
	
	private static int indexOf(String[] names, String value) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(value)) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unknown EAP value: " + value);
	}
	
	/**
	 * Aliases in the key store that start with the prefix, with the prefix stripped; null when
	 * there is no key store to ask.
	 */
	public String[] getCertificateAliases(String prefix) {
		if (mKeyStore == null) {
			return null;
		}
		try {
			// A failed call or a result of the wrong type is logged and gives null, the same
			// answer as having no key store.
			return (String[]) mKeyStoreList.invoke(mKeyStore, prefix);
		} catch (Exception x) {
			Log.e(TAG, "Can't list key store aliases", x);
			return null;
		}
	}
	
	/**
	 * Starts the system screen that installs a certificate into the credential storage.
	 */
	public void installCertificate(Context context) {
		Intent intent;
		// KeyChain's install intent is available from API 14; older systems get the plain action
		// string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent = android.security.KeyChain.createInstallIntent();
		}
		else {
			intent = new Intent("android.credentials.INSTALL");
		}
		startActivity(context, intent);
	}
	
	/**
	 * True when the key store is unlocked, or when the system has no key store that could be
	 * locked.
	 */
	public boolean isUnlocked() {
		if (mKeyStore == null) {
			return true;
		}
		try {
			if (mKeyStoreState != null) {
				// The state enum is compared by name, because its class is reached only by
				// reflection.
				return "UNLOCKED".equals(((Enum) mKeyStoreState.invoke(mKeyStore)).name());
			}
			// test() answers NO_ERROR (1) when unlocked
			return ((Integer) mKeyStoreTest.invoke(mKeyStore)) == 1;
		} catch (Exception x) {
			Log.e(TAG, "Can't get key store state", x);
			// A state that cannot be read counts as locked.
			return false;
		}
	}
	
	/**
	 * Starts the system screen that unlocks the credential storage.
	 */
	public void unlock(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			startActivity(context, new Intent("com.android.credentials.UNLOCK"));
		}
		else {
			startActivity(context, new Intent("android.credentials.UNLOCK"));
		}
	}
	
	private static void startActivity(Context context, Intent intent) {
		try {
			// When no screen handles the intent, it is logged instead of thrown, so the caller
			// carries on.
			context.startActivity(intent);
		} catch (ActivityNotFoundException x) {
			Log.e(TAG, "Can't start " + intent, x);
		}
	}
}
