/*
 * Confirm handler that asks PenClientModel.INSTANCE to remove only the files in state
 * FAILED_PERMANENTLY. It then shows a toast with the returned count followed by a localized
 * suffix, e.g. 2 removals give "2 " and that text, and closes the dialog.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.content.DialogInterface;

import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.TransactionState;

class ClearPerFailedOkListener implements DialogInterface.OnClickListener {
	final ClearPerFailedClickListener owner;
	private final Activity activity;

	ClearPerFailedOkListener(ClearPerFailedClickListener owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		int removedCount = PenClientModel.INSTANCE
				.removeFiles(TransactionState.FAILED_PERMANENTLY);
		ToastUtils.showToast(
				activity,
				new StringBuilder().append(removedCount).append(" ")
						.append(activity.getString(R.string.store_file_deleted))
						.toString());
		dialog.dismiss();
	}
}
