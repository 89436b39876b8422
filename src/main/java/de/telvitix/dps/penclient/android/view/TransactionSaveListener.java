/*
 * Saves the transaction dialog. It maps the checked radio button to a vibration option value
 * stored on the owning TransactionSettingsClickListener, then writes that value and the interval
 * held in MenuView.timeCount to PenClientSettings.INSTANCE.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

class TransactionSaveListener implements DialogInterface.OnClickListener {
	final TransactionSettingsClickListener owner;
	private final View transactionView;
	private final RadioGroup vibrationGroup;

	TransactionSaveListener(TransactionSettingsClickListener owner, View transactionView,
            RadioGroup vibrationGroup) {
		this.owner = owner;
		this.transactionView = transactionView;
		this.vibrationGroup = vibrationGroup;
	}

	public void onClick(DialogInterface dialog, int which) {
		RadioButton radioButton = (RadioButton) transactionView
				.findViewById(vibrationGroup.getCheckedRadioButtonId());
		// 1 = vibrate at each failure, -1 = vibrate once, 0 = no vibration
		owner.vibrationOptionValue = 1;
		// A button id outside the three known ones keeps the preset value 1.
		if (radioButton.getId() == R.id.vibration_at_each_failed_PGC) {
			owner.vibrationOptionValue = 1;
		} else if (radioButton.getId() == R.id.once_vibrate_at_multiple_failed) {
			owner.vibrationOptionValue = -1;
		} else if (radioButton.getId() == R.id.no_vibrations) {
			owner.vibrationOptionValue = 0;
		}
		PenClientSettings.INSTANCE.setVibrationOption(owner.vibrationOptionValue);
		// The interval comes from the shared static counter changed by the plus and minus buttons,
		// not from the text field.
		PenClientSettings.INSTANCE.setSendingInterval(MenuView.timeCount);
		dialog.dismiss();
	}
}
