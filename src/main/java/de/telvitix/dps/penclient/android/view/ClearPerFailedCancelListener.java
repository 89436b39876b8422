package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class ClearPerFailedCancelListener implements DialogInterface.OnClickListener {
	final ClearPerFailedClickListener owner;
	ClearPerFailedCancelListener(ClearPerFailedClickListener o) {
		this.owner = o;
	}

	/**
	 * Closes the dialog; no files are deleted.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
