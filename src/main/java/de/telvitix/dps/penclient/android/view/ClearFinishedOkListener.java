/*
 * Removes only the files in state FINISHED through PenClientModel.INSTANCE, shows how many were
 * removed in a toast and closes the confirmation dialog.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.content.DialogInterface;

import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.TransactionState;

class ClearFinishedOkListener implements DialogInterface.OnClickListener {
	final ClearFinishedClickListener owner;
	private final Activity activity;

	ClearFinishedOkListener(ClearFinishedClickListener owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		int removedCount = PenClientModel.INSTANCE
				.removeFiles(TransactionState.FINISHED);
		// Built as count plus space plus localized text, so zero matches still shows a toast
		// starting with "0 ".
		ToastUtils.showToast(
				activity,
				new StringBuilder().append(removedCount).append(" ")
						.append(activity.getString(R.string.store_file_deleted))
						.toString());

		dialog.dismiss();
	}
}
