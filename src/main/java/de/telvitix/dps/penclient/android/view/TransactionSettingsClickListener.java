/*
 * Opens the transaction settings dialog, which combines a sending interval in minutes with a
 * choice of vibration behavior on failed transactions. The stored interval is copied into the
 * static MenuView.timeCount. VibrationPlusClickListener and VibrationMinusClickListener change it
 * by one and stop exactly at 10 and 1, and TransactionSaveListener finally stores it. The stored
 * vibration option preselects one of three radio buttons. Cancel only closes the dialog, but
 * timeCount keeps the last shown value until the next open resets it.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

class TransactionSettingsClickListener implements View.OnClickListener {
	private final Activity activity;
	TransactionSettingsClickListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * containt special information how many times the PenClient
	 * infromed the User about a failure during the sending request to
	 * the server.
	 * <ul>
	 * <li>each failed PGC -> Inform the User at each failed
	 * transaction.</li>
	 * <li>one vibrate at multiple failed PGC -> Inform the user at the
	 * first failed transaction.</li>
	 * <li>no vibrations -> User do not get any informations about a failed
	 * transaction.</li>
	 * </ul>
	 */
	int vibrationOptionValue;
	public void onClick(View v) {
		LayoutInflater factoryTransaction = LayoutInflater
				.from(activity);
		final View viewTransaction = factoryTransaction.inflate(
				R.layout.android_menu_transaction_settings, null);
		CustomDialog.Builder alertTransaction = new CustomDialog.Builder(
				activity);
		alertTransaction.setTitle(R.string.transaction_settings);
		alertTransaction.setIcon(R.drawable.server);
		alertTransaction.setMessage(R.string.transaction_infotext);
		alertTransaction.setContentView(viewTransaction);

		final EditText timeField = (EditText) viewTransaction
				.findViewById(R.id.time_field_transaction);
		// TYPE_NULL and setEnabled(false) keep the keyboard away and the text read-only, so the
		// interval can only be changed through the plus and minus buttons.
		timeField.setInputType(InputType.TYPE_NULL);
		int sendingInterval = PenClientSettings.INSTANCE.getSendingInterval();
		// Reset from the stored value on every open, which discards unsaved changes left from an
		// earlier cancelled dialog.
		MenuView.timeCount = sendingInterval;
		// Shown as the number followed by " min", e.g. 5 shows "5 min".
		timeField.setText(new StringBuilder().append(MenuView.timeCount).append(" min")
				.toString());
		timeField.setEnabled(false);

		Button plus = (Button) viewTransaction
				.findViewById(R.id.plus_transaction);
		plus.setOnClickListener(new VibrationPlusClickListener(this, activity, timeField));

		Button minus = (Button) viewTransaction
				.findViewById(R.id.minus_transaction);
		minus.setOnClickListener(new VibrationMinusClickListener(this, activity, timeField));

		final RadioGroup vibrationOption = (RadioGroup) viewTransaction
				.findViewById(R.id.vibrationOptions);
		int vibrationOptionValueFromStore = PenClientSettings.INSTANCE.getVibrationOption();
		// A stored value other than 1, -1 or 0 leaves all three buttons as inflated.
		if (vibrationOptionValueFromStore == 1) {
			((RadioButton) viewTransaction
					.findViewById(R.id.vibration_at_each_failed_PGC))
					.setChecked(true);
		} else if (vibrationOptionValueFromStore == -1) {
			((RadioButton) viewTransaction
					.findViewById(R.id.once_vibrate_at_multiple_failed))
					.setChecked(true);
		} else if (vibrationOptionValueFromStore == 0) {
			((RadioButton) viewTransaction
					.findViewById(R.id.no_vibrations))
					.setChecked(true);
		}
		alertTransaction.setPositiveButton(R.string.save,
				new TransactionSaveListener(this, viewTransaction, vibrationOption));

		alertTransaction.setNegativeButton(R.string.cancel, new TransactionCancelListener(this));
		CustomDialog dialog = alertTransaction.create();
		dialog.show();
	}
}
