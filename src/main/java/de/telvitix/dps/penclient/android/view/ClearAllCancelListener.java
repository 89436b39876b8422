/*
 * Negative-button handler of the clear-all confirmation; it only dismisses the dialog, so no files
 * are removed.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class ClearAllCancelListener implements DialogInterface.OnClickListener {
	final ClearAllClickListener owner;
	ClearAllCancelListener(ClearAllClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
