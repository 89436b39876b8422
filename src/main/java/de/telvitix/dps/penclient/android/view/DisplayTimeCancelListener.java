/*
 * Cancel handler of the period dialog; it closes the dialog, so the picker values are not saved.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class DisplayTimeCancelListener implements DialogInterface.OnClickListener {
	final DisplayTimeClickListener owner;
	DisplayTimeCancelListener(DisplayTimeClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
