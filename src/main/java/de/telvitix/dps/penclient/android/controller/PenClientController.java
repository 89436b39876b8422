/*
 * Process-wide singleton that reports errors to the user and holds a single GPS sending tracker.
 * errorMessage builds text from the message plus the exception's message and stack trace. It shows
 * that text in a modal dialog when a live activity exists and logs it in every case. getGPSTracker
 * creates the tracker lazily from the settings, the device identity and the skin GPS URL. Its
 * double-checked locking lets concurrent first calls build it only once.
 */
package de.telvitix.dps.penclient.android.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.user.UserUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.SkinData;
import de.telvitix.dps.penclient.android.gps.GPSSendingTracker;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Central controller where all action of different controller will be
 * centralized.
 * 
 */
public enum PenClientController {

	INSTANCE;

	/**
	 * The lock for creating the GPS tracker.
	 */
	private static final Lock CREATE_LOCK = new ReentrantLock();

	/**
	 * volatile, so the unlocked null check in getGPSTracker sees a fully built tracker published
	 * by another thread.
	 */
	private volatile GPSSendingTracker tracker = null;

	/**
	 * Let the user know something went wrong.
	 * 
	 * @param msg
	 *            Error message
	 * @param ex
	 *            Error exception
	 */
	public void errorMessage(final String msg, final Exception ex) {
		final StringBuilder error = new StringBuilder();
		try {
			error.append(String.format("%1$s:", msg));
			error.append("\n");
			if (ex != null) {
				error.append(ex.getMessage());
				error.append(Log.getStackTraceString(ex));
			} else {
				error.append("Unbekannter Fehler...");
			}

			Activity currentActivity = ContextHandler.getActivity();
			// A finishing activity cannot host a new dialog, so that case is handled like having
			// no activity: the error is only logged.
			boolean canShowPopup = currentActivity != null
					&& !currentActivity.isFinishing();
			if (canShowPopup) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
				 
				// set title
				alertDialogBuilder.setTitle("Fehler");
				alertDialogBuilder.setIcon(R.drawable.delete);
		 
				// set dialog message
				alertDialogBuilder
					.setMessage("Es ist ein Fehler aufgetreten. Wollen sie die Fehlermeldung an den Google play store Senden (Achtung die APP muss danach neugestartet werden). ?\n"+error.toString())
					.setCancelable(false)
					.setPositiveButton("Ja",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							// Choosing Ja throws from the click handler, so the wrapped exception
							// (ex may be null) goes uncaught on the UI thread and ends the app, as
							// the dialog text warns.
							throw new RuntimeException(ex);
						}
					  })
					.setNegativeButton("Nein",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int id) {
							// close dialog
							dialog.cancel();
						}
					});
		 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
		 
					// show it
					alertDialog.show();
			} else {
				// Without a dialog, this note is added only to the logged text.
				error.append("Popup k\u00f6nnte nicht angezeigt werden, da das UI derzeit nicht initialisiert ist.");
			}

		} finally {
			// In finally so the text is logged even if building or showing the dialog throws.
			TCCLog.errorMsg(ex, error.toString());
		}
	}

	/**
	 * Return the GPS Tracker
	 * 
	 * @return the GPS tracker, created on first use
	 */
	public GPSSendingTracker getGPSTracker() {
		if (tracker == null) {
			CREATE_LOCK.lock();
			try {
				// The second check under the lock makes a thread that waited while another created
				// the tracker reuse it instead of building another.
				if (tracker == null) {
					Context context = ContextHandler.getContext();
					String userPhoneNumber = UserUtils
							.getUserPhoneNumber(context);
					String userDeviceID = UserUtils.getUserDeviceID(context);

					// If SkinData cannot resolve the GPS URL, the tracker receives an empty URL.
					tracker = new GPSSendingTracker(
							context,
							PenClientSettings.INSTANCE
									.getGPSIntervallSetting(),
							SkinData.getPenServerUrlGPS(context),
							PenClientSettings.INSTANCE.getGPSUserNameSetting(),
							PenClientSettings.INSTANCE
									.getGPSUserPasswordSetting(),
							userPhoneNumber, userDeviceID,
							PenClientSettings.INSTANCE.getProxySettings(),
							PenClientSettings.INSTANCE.getGPSTime());
				}
			} finally {
				CREATE_LOCK.unlock();
			}
		}
		return tracker;
	}
}
