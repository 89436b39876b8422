/*
 * Callback that receives an open SharedPreferences editor; DataStoreUtils commits that editor
 * after the callback returns or throws.
 */
package de.telvitix.base.android.utils.store;

import android.content.SharedPreferences;

/**
 * Preferences editor transaction callback
 * Usage: 
 * DataStoreUtils.doPreferencesEditorTransaction(getActivity(), THE_PREFS_NAME, new DataStoreTransaction() {
 * 		public void doTransaction(SharedPreferences.Editor editor) {
 * 			...
 * 		}
 * });
 */
public interface DataStoreTransaction {
	public void doTransaction(SharedPreferences.Editor editor);
}
