/*
 * Runs PGC uploads on a background thread and schedules them, including retries. The static start
 * methods put a file's absolute path and a vibrate flag into a map and pass it to
 * EventHandler.runEventDelayed with this class. onReceiveThreaded reads the same two keys and
 * calls doTransaction. That method moves the model's TransactionFile to PENDING, uploads it
 * through PenServerConnection, and marks it FINISHED, FAILED_PERMANENTLY or FAILED_TEMPORARY; only
 * a temporary failure schedules another attempt. Vibration on failure depends on both the
 * vibration setting and the flag carried from attempt to attempt.
 */
package de.telvitix.dps.penclient.android.controller;

import android.content.Context;
import android.content.Intent;

import de.telvitix.base.android.utils.analogExpenditure.VibrationUtils;
import de.telvitix.base.android.utils.bluetooth.obex.BluetoothFileStatus;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.base.android.utils.events.EventHandler;
import de.telvitix.base.android.utils.events.ThreadedBroadcastReceiver;
import de.telvitix.base.android.utils.file.FileUtils;
import de.telvitix.dps.penclient.android.SkinData;
import de.telvitix.dps.penclient.android.exceptions.PenServerConnectionPermanentException;
import de.telvitix.dps.penclient.android.exceptions.PenServerConnectionTemporaryException;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.model.TransactionFile;
import de.telvitix.dps.penclient.android.model.TransactionState;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Transaction extends ThreadedBroadcastReceiver {

	/**
	 * Values of the vibration option setting; VIBRATE_ONCE (-1) vibrates on the first temporary
	 * failure of a retry chain and clears the flag for the later attempts.
	 */
	public final static int VIBRATE_NEVER = 0;
	public final static int VIBRATE_ALLWAYS = 1;
	public final static int VIBRATE_ONCE = -1;

	/**
	 * Delay for first and manual starts; retries instead wait the sending interval in
	 * DateUtils.MINUTE_MS units, so this value is in the same unit.
	 */
	public final static int DEFAULT_TRANSACTION_DELAY  = 50;

	/**
	 * Keys written by buildData and read back in onReceiveThreaded.
	 */
	private static final String EXTRA_VIBRATE_KEY = "de.telvitix.dps.penclient.android.transaction.Vibrate";
	private static final String EXTRA_FILENAME_KEY = "de.telvitix.dps.penclient.android.transaction.FileNameKey";

	@Override
	public String getThreadName(Context context, Intent intent) {
		return "Transaction thread";
	}

	@Override
	public void onReceiveThreaded(Context context, Intent intent) {
		// A missing vibrate extra counts as false.
		String fileName = intent
				.getStringExtra(EXTRA_FILENAME_KEY);
		boolean vibrate = intent.getBooleanExtra(
				EXTRA_VIBRATE_KEY, false);

		doTransaction(context, new File(fileName), vibrate);
	}

	private void doTransaction(Context context, File pgcFile, boolean doVibrate) {
		TCCLog.debugMsg("Start PGC Transaction %1$s",
				pgcFile.getAbsolutePath());
		try {
			int vibrateOption = PenClientSettings.INSTANCE
					.getVibrationOption();

			// The lookup is by file name only; a file that is gone from the model or from disk
			// ends the run with no state change and no retry.
			TransactionFile file = PenClientModel.INSTANCE.getFile(pgcFile
					.getName());
			if (file == null || !pgcFile.exists()) {
				TCCLog.infoMsg(
						"PGC file %1$s has been deleted or moved.",
						pgcFile.getAbsolutePath());
				return;
			}
			
			// Only VIBRATE_NEVER turns this off; VIBRATE_ALLWAYS, VIBRATE_ONCE and any other value
			// leave it true, and vibration still also needs doVibrate.
			boolean vibrate = true;
			TCCLog.debugMsg("vibrationOption: %1$s", vibrateOption);
			if (vibrateOption == VIBRATE_NEVER) {
				vibrate = false;
			} else if (vibrateOption == VIBRATE_ALLWAYS) {
				vibrate = true;
			}

			try {
				// If the model refuses the move to PENDING, the upload is skipped and nothing is
				// rescheduled.
				if (!file.setTransactionState(TransactionState.PENDING,
						"Transaction processing started.")) {
					return;
				}

				PenServerConnection.pgcFileUpload(context,
						file.getFile(), SkinData.getPenServerUrl(context));
				file.setTransactionState(TransactionState.FINISHED,
						"Transaction processing done.");
				PenClientModel.INSTANCE.cachingDeleter();
			} catch (PenServerConnectionPermanentException e) {
				TCCLog.warnMsg(e,
						"Permanent error sending pgc to server.");
				// A permanent failure is stored with the server's message and never rescheduled.
				file.setTransactionState(
						TransactionState.FAILED_PERMANENTLY,
						e.getLocalizedMessage());
				if (doVibrate && vibrate) {
					VibrationUtils.vibration(context, 1000);
				}
				return;
			} catch (Throwable e) {
				if (e instanceof PenServerConnectionTemporaryException) {
					TCCLog.warnMsg(e,
							"Temporary error sending pgc to server.");
				} else {
					TCCLog.warnMsg(e, "Unknown error sending pgc to server.");
				}
				file.setTransactionState(
						TransactionState.FAILED_TEMPORARY,
						e.getLocalizedMessage());
				if (doVibrate && vibrate) {
					VibrationUtils.vibration(context, 1000);
					// The retry carries doVibrate false, so in a chain of three failed attempts
					// only the first one vibrates.
					if (vibrateOption == VIBRATE_ONCE) {
						doVibrate = false;
					}
				}
				startTransactionAfterSendingIntervall(file, doVibrate);
				return;
			}

		} finally {
			TCCLog.debugMsg("End PGC Transaction %1$s", pgcFile.getName());
		}
	}
	
	/**
	 * Creates a new PGC file. Gets the pgc data fro the Bluetooth Stream.
	 * Starts the Transaction.
	 * 
	 * @param fileName
	 *            A name stating file
	 * @param pgcData
	 *            The data which represents the pgc file as byte array.
	 * @return A status callback for the file transfer
	 * @throws Exception
	 *             on File Access errors.
	 */
	public static BluetoothFileStatus startNewTransaction(String fileName,
			byte[] pgcData) throws Exception {
		// The data is written into the NEW folder before the transfer outcome is known; the
		// callback then either turns it into a transaction or deletes it.
		final File newFile = FolderDirectorys.getFile(TransactionState.NEW, fileName);
		FileUtils.writeToFile(pgcData, newFile);
		return new BluetoothFileStatus() {

			@Override
			public void fileTransferDone() {
				// null when a file of that name is already in the model
				final TransactionFile file = PenClientModel.INSTANCE.addNewFile(newFile);
				if (file != null) {
					startTransaction(file, true, Transaction.DEFAULT_TRANSACTION_DELAY);
				}
			}

			@Override
			public void fileTransferCanceled() {
				newFile.delete();
			}
		};
	}

	/**
	 * Creates a new PGC file. Gets the pgc data from the local Directory.
	 * Starts the Transaction.
	 * 
	 * @param pgcFile
	 *            the pgc file.
	 * @return the transaction file, or null if it could not be added.
	 * @throws Exception
	 *             on File Access errors.
	 */
	public static TransactionFile startNewTransaction(File pgcFile) throws Exception {
		// A null result means the model did not add the file, so nothing is scheduled.
		TransactionFile file = PenClientModel.INSTANCE.addNewFile(pgcFile);
		if (file != null) {
			startTransaction(file, true, Transaction.DEFAULT_TRANSACTION_DELAY);
		}
		return file;
	}

	public static void startTransactionAfterSendingIntervall(
			TransactionFile transactionFile, boolean vibrate) {
		int sendingSetting = PenClientSettings.INSTANCE.getSendingInterval();
		// The int delay is interval times MINUTE_MS; for example, an interval of 5 gives 5 *
		// MINUTE_MS.
		startTransaction(transactionFile, vibrate, sendingSetting * DateUtils.MINUTE_MS);
	}
	
	/**
	 * Manual start: default delay and no vibration on failure.
	 */
	public static void startTransaction(TransactionFile transactionFile) {
		startTransaction(transactionFile, false, Transaction.DEFAULT_TRANSACTION_DELAY);
	}

	private static void startTransaction(TransactionFile transactionFile, boolean vibrate, int delayTime) {
		EventHandler.runEventDelayed("PGC Transaction", Transaction.class,
				delayTime,
				buildData(transactionFile, vibrate));
	}

	private static Map<String, Serializable> buildData(
			TransactionFile transactionFile, boolean vibrate) {
		// Only the path is stored, so the worker builds a new File and looks the TransactionFile
		// up again by name.
		Map<String, Serializable> out = new HashMap<String, Serializable>();
		out.put(EXTRA_FILENAME_KEY,
				transactionFile.getFile().getAbsolutePath());
		out.put(EXTRA_VIBRATE_KEY, vibrate);
		return out;
	}
}
