/*
 * Runs on the background thread started by CheckUserDataClickListener. It reads the proxy settings
 * and asks GPSPenServerConnection whether the entered username and password are authorized. It
 * then posts a HandlerModel to MenuView.gpsHandlerSettings, carrying the activity, the progress
 * dialog and either a result message or the caught exception. All UI work, including dismissing
 * the progress dialog, is left to that handler.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Message;
import android.widget.EditText;

import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.base.android.utils.thread.HandlerModel;
import de.telvitix.dps.penclient.android.SkinData;
import de.telvitix.dps.penclient.android.controller.GPSPenServerConnection;
import de.telvitix.dps.penclient.android.exceptions.GPSUserException;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

class UserConnectionRunnable implements Runnable {
	final CheckUserDataClickListener owner;
	private final Activity activity;
	private final ProgressDialog progressDialog;
	private final EditText usernameTextEdit;
	private final EditText passwordTextEdit;

	UserConnectionRunnable(CheckUserDataClickListener owner, Activity activity, ProgressDialog progressDialog,
            EditText usernameTextEdit, EditText passwordTextEdit) {
		this.owner = owner;
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.usernameTextEdit = usernameTextEdit;
		this.passwordTextEdit = passwordTextEdit;
	}

    /**
     * Holds the interval parsed from the last USER response; run is the only place that writes it.
     */
    private int intervall;

	public void run() {
		// A new Message and model per run, each sent at most once.
		Message msg = new Message();
		HandlerModel handlerModel = new HandlerModel();
		handlerModel.setActivity(activity);
		handlerModel.setProgressDialog(progressDialog);

		try {
			final NetProxySettingsDefault proxySettings = PenClientSettings.INSTANCE.getProxySettings();

			GPSPenServerConnection connection = new GPSPenServerConnection(
					proxySettings, SkinData.getPenServerUrlBlank(activity));
			String response = connection.getUserAuthorized(
					usernameTextEdit.getText().toString(), passwordTextEdit
							.getText().toString());

			// USER_ADMIN is compared exactly and first; USER is found with contains, because the
			// response also carries an interval.
			if (response.equals(GPSPenServerConnection.USER_ADMIN)) {
				handlerModel.setMassage(GPSPenServerConnection.USER_ADMIN);
				msg.obj = handlerModel;
				MenuView.gpsHandlerSettings.sendMessage(msg);
			} else if (response.contains(GPSPenServerConnection.USER)) {
				// the response has the form USER(interval)
				response = response.replace("USER(", "");
                response = response.replace(")", "");
				intervall = Integer.valueOf(response);
				// Credentials are stored only for this plain-user answer; an admin answer saves
				// nothing.
				PenClientSettings.INSTANCE.setGPSUserSetting(usernameTextEdit
						.getText().toString(), passwordTextEdit
						.getText().toString(), intervall);
				handlerModel.setMassage(GPSPenServerConnection.USER);
				msg.obj = handlerModel;
				MenuView.gpsHandlerSettings.sendMessage(msg);
			}

		} catch (GPSUserException e) {
			// Both catch blocks send the exception in the model; the handler tells
			// GPSUserException apart by its type.
			handlerModel.setExceptionObject(e);
			msg.obj = handlerModel;
			MenuView.gpsHandlerSettings.sendMessage(msg);
		} catch (Exception e) {
			// Exception
			handlerModel.setExceptionObject(e);
			msg.obj = handlerModel;
			MenuView.gpsHandlerSettings.sendMessage(msg);
		}

	}

}
