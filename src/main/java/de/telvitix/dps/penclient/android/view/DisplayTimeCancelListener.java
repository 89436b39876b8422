package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class DisplayTimeCancelListener implements DialogInterface.OnClickListener {
	final DisplayTimeClickListener owner;
	DisplayTimeCancelListener(DisplayTimeClickListener o) {
		this.owner = o;
	}

	/**
	 * Closes the dialog without saving the period.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
