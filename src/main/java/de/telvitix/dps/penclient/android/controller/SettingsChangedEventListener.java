package de.telvitix.dps.penclient.android.controller;

/**
 * Listener that is notified when settings have changed.
 */
public interface SettingsChangedEventListener {

	/**
	 * Takes no arguments, so listeners must re-read the settings themselves.
	 */
	public void settingsChanged();
}
