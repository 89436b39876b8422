/*
 * Asks for confirmation before clearing stored files. A click builds a warning dialog whose OK
 * button runs ClearAllOkListener, which removes finished, temporarily failed and permanently
 * failed entries. Its No button runs ClearAllCancelListener, which only closes the dialog.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.view.View;

import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;

/**
 * <p>
 * Kill all files.
 * </p>
 */
class ClearAllClickListener implements View.OnClickListener {
	private final Activity activity;

	ClearAllClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		CustomDialog.Builder storeSettingsAlert = new CustomDialog.Builder(
				activity);
		storeSettingsAlert.setTitle(R.string.store_settings);
		storeSettingsAlert.setIcon(R.drawable.warning);
		storeSettingsAlert.setMessage(R.string.store_attantion_all);

		// Nothing is deleted until this button is pressed.
		storeSettingsAlert.setPositiveButton(R.string.ok,
				new ClearAllOkListener(this, activity));

		storeSettingsAlert.setNegativeButton(R.string.no,
				new ClearAllCancelListener(this));
		CustomDialog dialog = storeSettingsAlert.create();
		dialog.show();
	}
}
