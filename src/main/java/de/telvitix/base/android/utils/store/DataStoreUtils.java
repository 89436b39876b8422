/*
 * Opens a private SharedPreferences file by name and either hands back its editor or runs an edit
 * callback against it. The three doPreferencesEditorTransaction overloads differ only in the
 * callback type: plain, allowed to throw, or also given the preferences. Each overload creates the
 * editor, runs the callback, and then always commits it.
 */
package de.telvitix.base.android.utils.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Utils for data store
 */
public class DataStoreUtils {

	/**
	 * Return the shared preference editor to add or edit values in a preferences file
	 * @param context - Application context
	 * @param prefsName - Preference name of the file
	 * @return the shared preference editor to add or edit values in a preferences file
	 */
	@Deprecated
	@SuppressLint("CommitPrefEdits")
	public static SharedPreferences.Editor getPreferencesEditor(Context context, String prefsName) {
		// MODE_PRIVATE limits the file to the calling app. The returned editor is not committed
		// here, so the caller must call commit or apply, or its edits are lost.
		SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sharedPreferences.edit();
	}

	/**
	 * Uses the shared preference editor to add or edit values in a preferences file
	 * in an transaction with callback for editing
	 * @param context - Application context
	 * @param prefsName - Preference name of the file
	 * @param transactionCallback - Callback doing the edits
	 */
	public static void doPreferencesEditorTransaction(Context context, String prefsName, DataStoreTransaction transactionCallback) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		try {
			transactionCallback.doTransaction(editor);
		} finally {
			// Committing in finally writes whatever the callback put before it failed, so a
			// callback that throws midway still leaves its earlier edits stored. commit writes
			// synchronously, and its boolean result is not checked.
			editor.commit();
		}
	}

	/**
	 * Uses the shared preference editor to add or edit values in a preferences file
	 * in an transaction with callback for editing
	 * @param context - Application context
	 * @param prefsName - Preference name of the file
	 * @param transactionCallback - Callback doing the edits
	 * @throws Exception 
	 */
	public static void doPreferencesEditorTransaction(Context context, String prefsName, DataStoreTransactionError transactionCallback) throws Exception {
		SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		try {
			transactionCallback.doTransaction(editor);
		} finally {
			// An exception from the callback leaves this method only after the commit has run.
			editor.commit();
		}
	}

	/**
	 * Uses the shared preference editor to add or edit values in a preferences file
	 * in an transaction with callback for editing and prefs as a parameter
	 * @param context - Application context
	 * @param prefsName - Preference name of the file
	 * @param transactionCallback - Callback doing the edits
	 */
	public static void doPreferencesEditorTransaction(Context context, String prefsName, DataStoreTransactionPrefs transactionCallback) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		try {
			// Reads through prefs show the stored values, not the edits pending in the editor,
			// until the commit below has run.
			transactionCallback.doTransaction(sharedPreferences, editor);
		} finally {
			editor.commit();
		}
	}
}
