/*
 * OK handler of the information dialog; it only dismisses the dialog, whatever button index is
 * passed.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;

class AppInfoCloseListener implements DialogInterface.OnClickListener {
	final AppInfoClickListener owner;
	AppInfoCloseListener(AppInfoClickListener owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
