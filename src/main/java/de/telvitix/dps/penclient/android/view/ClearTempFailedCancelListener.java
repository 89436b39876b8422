/*
 * Negative-button handler of the confirmation for clearing temporarily failed entries; it closes
 * the dialog and removes nothing.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class ClearTempFailedCancelListener implements DialogInterface.OnClickListener {
	final ClearTempFailedClickListener owner;
	ClearTempFailedCancelListener(ClearTempFailedClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
