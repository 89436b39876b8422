/*
 * Negative-button handler of the clear-finished confirmation; it only closes the dialog and
 * removes no files.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class ClearFinishedCancelListener implements DialogInterface.OnClickListener {
	final ClearFinishedClickListener owner;
	ClearFinishedCancelListener(ClearFinishedClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
