/*
 * Stores proxy settings (an active flag, an address and a port) as separate keys in one private
 * SharedPreferences file. Each store method commits a single value through its own DataStoreUtils
 * transaction, so the settings are written independently rather than as one unit. The getters read
 * the file directly and fall back to false, null or -1 when a key is absent.
 */
package de.telvitix.base.android.utils.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the proxy settings in the shared preferences
 */
public enum ProxySettingDataStore {
	INSTANCE;

	/** Name of Proxy Setting File */
	private static final String PREFS_PROXY_SETTING = "PREFS_PROXY_SETTING";

	/** Key of Proxy Setting Acticv */
	private static final String PROXY_SETTING_ACTIV = "PROXY_SETTING_ACTIV";

	/** Key of Proxy Setting Address */
	private static final String PROXY_SETTING_ADDRESS = "PROXY_SETTING_ADDRESS";

	/** Key of Proxy Setting Port */
	private static final String PROXY_SETTING_PORT = "PROXY_SETTING_PORT";

	/**
	 * Store activation of Proxy with DataStore
	 * @param activity source Service
	 * @param proxySettingActiv activation 
	 */
	public void storeProxySettingActiv(Activity activity, final boolean proxySettingActiv) {
		DataStoreUtils.doPreferencesEditorTransaction(activity, PREFS_PROXY_SETTING, new DataStoreTransaction() {
			@Override
			public void doTransaction(SharedPreferences.Editor editor) {
				// Each setter commits separately, so a reader between two setter calls can see a
				// new flag with an old address or port.
				editor.putBoolean(PROXY_SETTING_ACTIV, proxySettingActiv);
			}
		});
	}

	/**
	 * Get stored Proxy activation
	 * @param activity source Service
	 * @return activation 
	 */
	public boolean getProxySettingActivFromStore(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_PROXY_SETTING, Context.MODE_PRIVATE);
		// Absent means inactive.
		return prefs.getBoolean(PROXY_SETTING_ACTIV, false);
	}

	/**
	 * Store Proxy address with DataStore
	 * @param activity source Service
	 * @param proxyAddress address or IP of proxy
	 */
	public void storeProxyAddress(Activity activity, final String proxyAddress) {
		DataStoreUtils.doPreferencesEditorTransaction(activity, PREFS_PROXY_SETTING, new DataStoreTransaction() {
			@Override
			public void doTransaction(SharedPreferences.Editor editor) {
				// Passing null removes the key, after which the getter returns null.
				editor.putString(PROXY_SETTING_ADDRESS, proxyAddress);
			}
		});
	}

	/**
	 * Get stored address or IP of proxy
	 * @param activity source Service
	 * @return address or IP of proxy 
	 */
	public String getProxyAddressFromStore(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_PROXY_SETTING, Context.MODE_PRIVATE);
		return prefs.getString(PROXY_SETTING_ADDRESS, null);
	}

	/**
	 * Store Proxy Port with DataStore
	 * @param activity source Service
	 * @param proxyPort port of proxy
	 */
	public void storeProxyPort(Activity activity, final String proxyPort) {
		DataStoreUtils.doPreferencesEditorTransaction(activity, PREFS_PROXY_SETTING, new DataStoreTransaction() {
			@Override
			public void doTransaction(SharedPreferences.Editor editor) {
				// The port is stored as given, with no check, so any text written here is only
				// parsed when read back.
				editor.putString(PROXY_SETTING_PORT, proxyPort);
			}
		});
	}

	/**
	 * Get stored port of proxy
	 * @param activity source Service
	 * @return port of proxy, -1 if none is stored (also an emptied port field, which ProxySetting stores as "")
	 */
	public int getProxyPortFromStore(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_PROXY_SETTING, Context.MODE_PRIVATE);
		String port = prefs.getString(PROXY_SETTING_PORT, null);
		// "8080" gives 8080 and null or "" give -1; any other text that Integer.parseInt rejects,
		// such as " 8080" or "80a", throws NumberFormatException to the caller.
		return port == null || port.length() == 0 ? -1 : Integer.parseInt(port); 
	}
}
