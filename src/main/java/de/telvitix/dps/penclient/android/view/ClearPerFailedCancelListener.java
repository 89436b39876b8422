/*
 * Negative-button handler of the confirmation for clearing permanently failed entries; it closes
 * the dialog and removes nothing.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class ClearPerFailedCancelListener implements DialogInterface.OnClickListener {
	final ClearPerFailedClickListener owner;
	ClearPerFailedCancelListener(ClearPerFailedClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
