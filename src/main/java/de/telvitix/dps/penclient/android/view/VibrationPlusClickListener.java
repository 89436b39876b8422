/*
 * Increments the shared interval MenuView.timeCount by one per click and shows it in the read-only
 * field of the transaction dialog. At exactly 10 it shows a toast instead, so 9 goes to 10 and a
 * further click keeps 10. Nothing is stored until the dialog is saved.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.R;

class VibrationPlusClickListener implements View.OnClickListener {
	final TransactionSettingsClickListener owner;
	private final Activity activity;
	private final EditText timeField;

	VibrationPlusClickListener(TransactionSettingsClickListener owner, Activity activity,
            EditText timeField) {
		this.owner = owner;
		this.activity = activity;
		this.timeField = timeField;
	}

	public void onClick(View v) {
		if (MenuView.timeCount == 10) {
			ToastUtils
					.showToast(activity, activity.getString(R.string.vibration_max));
		} else {
			MenuView.timeCount++;
		}

		timeField.setText(new StringBuilder().append(MenuView.timeCount).append(" min")
				.toString());
	}

}
