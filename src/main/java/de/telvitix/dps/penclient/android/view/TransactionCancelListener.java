/*
 * Cancel handler of the transaction dialog; it closes it without storing, although
 * MenuView.timeCount keeps any value changed by plus or minus.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class TransactionCancelListener implements DialogInterface.OnClickListener {
	final TransactionSettingsClickListener owner;
	TransactionCancelListener(TransactionSettingsClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
