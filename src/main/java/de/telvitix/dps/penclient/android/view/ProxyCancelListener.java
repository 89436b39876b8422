/*
 * Cancel handler of the proxy dialog; it closes the dialog without writing anything to the proxy
 * settings.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class ProxyCancelListener implements DialogInterface.OnClickListener {
	final ProxySettingsClickListener owner;
	ProxyCancelListener(ProxySettingsClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
