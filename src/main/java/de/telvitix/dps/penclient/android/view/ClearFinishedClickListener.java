/*
 * Shows a confirmation dialog before deleting finished entries. Its OK button is bound to
 * ClearFinishedOkListener, which does the removal and the toast, and its No button to
 * ClearFinishedCancelListener, which only dismisses. The dialog uses the same title and warning
 * icon as the other clear dialogs and differs only in its message and OK handler.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.view.View;

import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;

/**
 * <p>
 * Kill all finished files.
 * </p>
 */
class ClearFinishedClickListener implements View.OnClickListener {
	private final Activity activity;

	ClearFinishedClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		CustomDialog.Builder deleteFinishEntrysAlert = new CustomDialog.Builder(
				activity);
		deleteFinishEntrysAlert.setTitle(R.string.store_settings);
		deleteFinishEntrysAlert.setIcon(R.drawable.warning);
		deleteFinishEntrysAlert.setMessage(R.string.store_attantion_finished);

		deleteFinishEntrysAlert.setPositiveButton(R.string.ok,
				new ClearFinishedOkListener(this, activity));

		deleteFinishEntrysAlert.setNegativeButton(R.string.no,
				new ClearFinishedCancelListener(this));
		CustomDialog dialog = deleteFinishEntrysAlert.create();
		dialog.show();
	}
}
