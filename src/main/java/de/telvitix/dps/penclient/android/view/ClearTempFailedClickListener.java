/*
 * A click builds a warning confirmation dialog. OK is bound to ClearTempFailedOkListener, which
 * removes the FAILED_TEMPORARY files and reports the count, and No to
 * ClearTempFailedCancelListener, which only closes the dialog. Nothing is removed before the user
 * confirms, and each click builds a fresh dialog.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.view.View;

import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;

/**
 * <p>
 * Kill all temporarily failed files.
 * </p>
 */
class ClearTempFailedClickListener implements View.OnClickListener {
	private final Activity activity;

	ClearTempFailedClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {

		CustomDialog.Builder deleteFailedEntrysAlert = new CustomDialog.Builder(
				activity);
		deleteFailedEntrysAlert.setTitle(R.string.store_settings);
		deleteFailedEntrysAlert.setIcon(R.drawable.warning);
		deleteFailedEntrysAlert.setMessage(R.string.store_attantion_temp_failed);

		deleteFailedEntrysAlert.setPositiveButton(R.string.ok,
				new ClearTempFailedOkListener(this, activity));

		deleteFailedEntrysAlert.setNegativeButton(R.string.no,
				new ClearTempFailedCancelListener(this));
		CustomDialog dialog = deleteFailedEntrysAlert.create();
		dialog.show();
	}
}
