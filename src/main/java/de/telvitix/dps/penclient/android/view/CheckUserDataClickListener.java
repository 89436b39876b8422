/*
 * On click, shows a cancelable progress dialog and starts a background thread running
 * UserConnectionRunnable with the username and password fields, so the server check does not block
 * the UI thread. The runnable reports its outcome through MenuView.gpsHandlerSettings, whose
 * branches each dismiss this same progress dialog.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import de.telvitix.dps.penclient.R;

class CheckUserDataClickListener implements View.OnClickListener {
	private final Activity activity;
	private final EditText usernameTextEdit;
	private final EditText passwordTextEdit;

	CheckUserDataClickListener(Activity activity, EditText usernameTextEdit,
			EditText passwordTextEdit) {
		this.activity = activity;
		this.usernameTextEdit = usernameTextEdit;
		this.passwordTextEdit = passwordTextEdit;
	}

	public void onClick(View v) {
		// Progress dialog shown while the user data is checked
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(R.string.gps_settings_gps_notification);
		progressDialog
				.setMessage(activity
						.getString(R.string.gps_settings_gps_data_checking_wait));
		// Cancelable lets the user close the dialog early; nothing here stops the check thread
		// when that happens.
		progressDialog.setCancelable(true);
		progressDialog.show();

		// Thread for starting connection with the server
		final Thread thread = new Thread(new UserConnectionRunnable(this, activity,
                progressDialog, usernameTextEdit, passwordTextEdit));
		thread.setName("UserConnectionGPS");
		thread.setPriority(Thread.MAX_PRIORITY);
		// Start the thread
		thread.start();
	}

}
