/*
 * Enables the proxy address and port fields while the toggle is checked and disables them when it
 * is unchecked, so they can only be edited with the proxy on. The entered text is kept either way
 * and still saved by ProxySaveListener.
 */
package de.telvitix.dps.penclient.android.view;

import android.widget.CompoundButton;
import android.widget.EditText;

class ProxyToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ProxySettingsClickListener owner;
	private final EditText proxyAddress;
	private final EditText proxyPort;

	ProxyToggleListener(ProxySettingsClickListener owner, EditText proxyAddress,
            EditText proxyPort) {
		this.owner = owner;
		this.proxyAddress = proxyAddress;
		this.proxyPort = proxyPort;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
            proxyAddress.setEnabled(true);
            proxyPort.setEnabled(true);
		} else {
            proxyAddress.setEnabled(false);
            proxyPort.setEnabled(false);

		}
	}
}
