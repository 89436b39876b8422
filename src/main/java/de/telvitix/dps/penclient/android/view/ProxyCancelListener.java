package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class ProxyCancelListener implements DialogInterface.OnClickListener {
	final ProxySettingsClickListener owner;
	ProxyCancelListener(ProxySettingsClickListener o) {
		this.owner = o;
	}

	/**
	 * Closes the dialog and keeps the stored proxy settings unchanged.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
