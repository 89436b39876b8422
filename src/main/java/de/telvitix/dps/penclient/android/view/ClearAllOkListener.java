/*
 * Confirm handler of the clear-all dialog: one call asks PenClientModel.INSTANCE to remove files
 * in the states FINISHED, FAILED_TEMPORARY and FAILED_PERMANENTLY, then the returned count is
 * reported in a toast and the dialog closes.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.content.DialogInterface;

import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.TransactionState;

class ClearAllOkListener implements DialogInterface.OnClickListener {
	final ClearAllClickListener owner;
	private final Activity activity;

	ClearAllOkListener(ClearAllClickListener owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		int removedCount = PenClientModel.INSTANCE.removeFiles(
				TransactionState.FINISHED, TransactionState.FAILED_TEMPORARY,
				TransactionState.FAILED_PERMANENTLY);
		// The toast text is the count, a space, then the localized suffix, e.g. 3 removed files
		// give "3 " followed by that text.
		ToastUtils.showToast(
				activity,
				new StringBuilder().append(removedCount).append(" ")
						.append(activity.getString(R.string.store_file_deleted))
						.toString());
		dialog.dismiss();
	}
}
