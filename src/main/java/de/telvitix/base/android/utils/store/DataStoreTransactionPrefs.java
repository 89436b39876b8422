/*
 * Editor callback that also receives the SharedPreferences the editor came from, so existing
 * values can be read while new ones are written.
 */
package de.telvitix.base.android.utils.store;

import android.content.SharedPreferences;

/**
 * Preferences editor transaction callback with prefs param
 * Usage: 
 * DataStoreUtils.doPreferencesEditorTransaction(getActivity(), THE_PREFS_NAME, new DataStoreTransactionPrefs() {
 * 		public void doTransaction(SharedPreferences prefs, SharedPreferences.Editor editor) {
 * 			...
 * 		}
 * });
 */
public interface DataStoreTransactionPrefs {
	public void doTransaction(SharedPreferences prefs, SharedPreferences.Editor editor);
}
