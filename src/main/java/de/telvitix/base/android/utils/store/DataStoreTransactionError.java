/*
 * Same editor callback as DataStoreTransaction, but allowed to throw any checked exception, which
 * DataStoreUtils passes on to its caller after committing.
 */
package de.telvitix.base.android.utils.store;

import android.content.SharedPreferences;

/**
 * Preferences editor transaction callback with Error
 * Usage: 
 * DataStoreUtils.doPreferencesEditorTransaction(getActivity(), THE_PREFS_NAME, new DataStoreTransactionError() {
 * 		public void doTransaction(SharedPreferences.Editor editor) throws Exception {
 * 			...
 * 		}
 * });
 */
public interface DataStoreTransactionError {
	public void doTransaction(SharedPreferences.Editor editor) throws Exception;
}
