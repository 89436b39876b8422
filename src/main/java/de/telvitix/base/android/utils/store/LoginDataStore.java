/*
 * Keeps a login user name and an encrypted password in one private SharedPreferences file. Writes
 * go through DataStoreUtils transactions, which commit at once. Reads open the file directly, and
 * the password is encrypted and decrypted with CryptoUtils and CRYPTO_KEY. Errors during password
 * encryption or decryption are logged and not thrown, so callers see only a missing value.
 */
package de.telvitix.base.android.utils.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.crypto.CryptoUtils;

/**
 * Enum: LoginDataStore 
 */
public enum LoginDataStore {

	/**
	 * The single enum constant makes this a singleton with no state; every method works on the
	 * preferences file of the Activity passed in.
	 */
	INSTANCE;

	/** Name of Login-Eigenschaften */
	private static final String PREFS_LOGIN_USER_NAME = "PREFS_LOGIN_USER_NAME";

	/** Key of Login-UserName */
	private static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";

	/** Key of Login-Password */
	private static final String LOGIN_USER_PASSWORD = "LOGIN_USER_PASSWORD";

	/** Encrypt key for Password */
	private static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";

	/**
	 * Store Username with DataStore
	 * @param activity source Service
	 * @param userName Name of agent 
	 */
	public void storeUserName(Activity activity, final String userName) {
		DataStoreUtils.doPreferencesEditorTransaction(activity, PREFS_LOGIN_USER_NAME, new DataStoreTransaction() {
			@Override
			public void doTransaction(SharedPreferences.Editor editor) {
				// Android treats putString with null as removing the key, which is how
				// clearStoreUserName empties the entry.
				editor.putString(LOGIN_USER_NAME, userName);
			}
		});
	}

	/**
	 * Get stored User name
	 * @param activity source Service
	 * @return Name of agent 
	 */
	public String getUserNameFromStore(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_LOGIN_USER_NAME, Context.MODE_PRIVATE);
		// Returns null when no user name was stored or it was cleared.
		return prefs.getString(LOGIN_USER_NAME, null);
	}

	/**
	 * Remove stored User name
	 * @param activity source Service
	 */
	public void clearStoreUserName(Activity activity) {
		storeUserName(activity, null);
	}

	/**
	 * Store encrypted user password with Data Store
	 * @param activity source Service
	 * @param userPassword Password of agent 
	 */
	public void storePasswordName(Activity activity, final String userPassword) {
		try {
			// The encryption runs inside the callback. If it throws, putString is never reached,
			// the commit writes nothing for this key, and the exception is caught below and only
			// logged.
			DataStoreUtils.doPreferencesEditorTransaction(activity, PREFS_LOGIN_USER_NAME, new DataStoreTransactionError() {
				@Override
				public void doTransaction(SharedPreferences.Editor editor) throws Exception {
					String encryptPW = CryptoUtils.encrypt(CRYPTO_KEY, userPassword);
					editor.putString(LOGIN_USER_PASSWORD, encryptPW);
				}
			});
		} catch (Exception e) {
			TCCLog.warnMsg(e, "Unable to store password");
		}
	}

	/**
	 * Get stored decrypted User password
	 * @param activity source Service
	 * @return Password of agent 
	 */
	public String getUserPasswordFromStore(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_LOGIN_USER_NAME, Context.MODE_PRIVATE);
		String encryptPW = prefs.getString(LOGIN_USER_PASSWORD, null);
		String decryptPW = null;

		if (encryptPW != null) {
			try {
				// If decryption fails, the error is logged and null is returned, the same as when
				// no password is stored.
				decryptPW = CryptoUtils.decrypt(CRYPTO_KEY, encryptPW);
			} catch (Exception e) {
                TCCLog.errorMsg(e, "Password decrypt error -> Login Data Store");
			}
		}
		return decryptPW;
	}

	/**
	 * Remove stored password
	 * @param activity source Service
	 */
	public void clearStoreUserPassword(Activity activity) {
		// The null password is handed to CryptoUtils.encrypt. What ends up stored, or whether the
		// call fails and leaves the old value, depends on that method.
		storePasswordName(activity, null);
	}
}
