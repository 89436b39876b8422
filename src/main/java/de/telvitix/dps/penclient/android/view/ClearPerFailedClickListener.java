/*
 * A click builds a warning confirmation dialog. OK is bound to ClearPerFailedOkListener, which
 * removes the FAILED_PERMANENTLY files and reports the count, and No to
 * ClearPerFailedCancelListener, which only closes the dialog. Nothing is removed before the user
 * confirms, and every click builds a new dialog.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.view.View;

import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;

/**
 * <p>
 * Kill all permanently failed files.
 * </p>
 */
class ClearPerFailedClickListener implements View.OnClickListener {
	private final Activity activity;

	ClearPerFailedClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		CustomDialog.Builder deleteFaildEntrysAlert = new CustomDialog.Builder(
				activity);
		deleteFaildEntrysAlert.setTitle(R.string.store_settings);
		deleteFaildEntrysAlert.setIcon(R.drawable.warning);
		deleteFaildEntrysAlert.setMessage(R.string.store_attantion_per_failed);

		deleteFaildEntrysAlert.setPositiveButton(R.string.ok,
				new ClearPerFailedOkListener(this, activity));

		deleteFaildEntrysAlert.setNegativeButton(R.string.no,
				new ClearPerFailedCancelListener(this));
		CustomDialog dialog = deleteFaildEntrysAlert.create();
		dialog.show();
	}
}
