/*
 * Start screen activity that prepares the app on launch: it registers itself as the current
 * activity, triggers model loading, starts listening for Bluetooth pen connections and, depending
 * on settings, shows the setup guide and starts GPS tracking. When external storage is mounted it
 * creates the working directories, warns about a missing Bluetooth folder, starts folder polling
 * outside setup mode and offers to resend unfinished transactions. That check runs at once if the
 * model is already loaded; otherwise the model-loaded event posts it through a static handler.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.base.android.utils.ui.popup.AlertUtils;
import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.PenClientActionReceiver;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.bluetooth.obex.BluetoothAnotoObex;
import de.telvitix.dps.penclient.android.controller.ModelLoadedEventListener;
import de.telvitix.dps.penclient.android.controller.PenClientController;
import de.telvitix.dps.penclient.android.controller.Transaction;
import de.telvitix.dps.penclient.android.gps.GPSSendingReciver;
import de.telvitix.dps.penclient.android.gps.GPSSendingTracker;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.model.TransactionFile;
import de.telvitix.dps.penclient.android.model.TransactionState;
import de.telvitix.dps.penclient.android.view.guide.PenClientGuide;

/**
 * Provides the App Start Screen.
 * 
 */
public class StartView extends TabView implements ModelLoadedEventListener {

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on resume so the shared context points at this activity again after another one
		// was in front, and the model load is checked again.
		ContextHandler.setActivity(this);
		PenClientModel.INSTANCE.checkLoad();
	}

	@Override
	protected void onDestroy() {
		// Added in onCreate while the model was still loading
		PenClientModel.INSTANCE.removeModelLoadedListener(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextHandler.setActivity(this);
		PenClientModel.INSTANCE.checkLoad();

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Read once; while setup is in progress both the Bluetooth folder warning and the folder
		// polling are skipped.
		final boolean setupState = PenClientSettings.INSTANCE.getSetupState();
		
		BluetoothAnotoObex.INSTANCE.listenForConnections();

		// setup guide
		boolean guideSetting = PenClientSettings.INSTANCE.getGuideSetting();
		if (guideSetting) {
			TCCLog.debugMsg("Show guide");
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle("Installationsanleitung");
			// The guide receives the action bar and pager inherited from TabView and is shown with
			// the home icon and title enabled just above.
			new PenClientGuide(this, mActionBar, mainPager).show();
		}

		// GPS setting
		boolean gpsActivSettings = PenClientSettings.INSTANCE
				.getGPSActivSettings();
		if (gpsActivSettings) {
			final LocationManager gpslocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			if (!gpslocManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Only prompts the user; the tracking setup below continues whether or not GPS is
				// enabled.
				buildAlertMessageNoGps(this);
			}

			GPSSendingTracker runningTracker = PenClientController.INSTANCE
					.getGPSTracker();
			// Tracking is set up only when its receiver is not already running; location updates
			// start only if the tracker's time check passes, while the delayed tracking is
			// scheduled with the tracker's interval in either case.
			if (!runningTracker.isReciverRunning()) {
				if (runningTracker.getTime().checkDate()) {
					runningTracker.startUpdates(gpslocManager);
				}
				GPSSendingReciver.startGPSTrackingDelayed(runningTracker
						.getInterval());
			}
		}

		// folder settings
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			TCCLog.debugMsg("Error: SD Card not found!");

			AlertUtils.showAlertIcon(StartView.this,
					getString(R.string.no_sd_card_title),
					getString(R.string.no_sd_card_body), R.drawable.disk_blue,
					true);

		} else {

			// directory root 
			FolderDirectorys.createDirectories();

			// bluetooth folder
			if (!setupState) {
				// Warns when no Bluetooth folder root is stored, whether it is null or empty.
				if (PenClientSettings.INSTANCE.getBluetoothFolderDirRoot() == null || StringUtils.isEmpty(PenClientSettings.INSTANCE.getBluetoothFolderDirRoot())) {
					AlertUtils
					.showAlertIcon(
							StartView.this,
							getString(R.string.bluetooth_no_bluetoothfolder_found),
							getString(R.string.bluetooth_settings),
							R.drawable.warning, true);
				}
			}
			
			// folder observer
			if (!setupState
					&& !PenClientActionReceiver.FOLDER_POLL.isRunning()) {
				// The isRunning guard keeps a recreated activity from starting the shared folder
				// poll a second time.
				PenClientActionReceiver.FOLDER_POLL.start();
			}

			// check unsend transactions
			if (PenClientModel.INSTANCE.isLoaded()) {
				checkUnsendTransactions();
			} else {
				// The listener registered while the model is still loading is removed again in
				// onDestroy.
				PenClientModel.INSTANCE.addModelLoadedListener(this);
			}
		}
	}

	/**
	 * The positive answer opens the system location settings; both buttons dismiss the dialog.
	 */
	private void buildAlertMessageNoGps(final Context activity) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(R.string.gps_settings_gps_inactiv)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								activity.startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.dismiss();
							}
						});
		final CustomDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Loading and cache-delete progress are ignored here; only the completion event triggers work.
	 */
	@Override
	public void processModelLoadingEvent(final int totalCount,
			final int processedCount) {
	}

	@Override
	public void processModelCacheDeleteEvent(final int totalCount,
			final int processedCount) {

	}

	@Override
	public void processModelLoadedEvent() {
		// obtainMessage stores the Runnable in msg.obj, which handleMessage casts back and runs,
		// so the check runs on the handler's thread rather than on the one that fired the event.
		handler.sendMessage(handler.obtainMessage(0, new Runnable() {
			public void run() {
				checkUnsendTransactions();
			}
		}));
	}

	/**
	 * Created without an explicit Looper, so it is bound to the looper of the thread that
	 * initialises this class; any message sent to it must carry a Runnable in obj or the cast
	 * fails.
	 */
	private final static Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			final Runnable runnable = (Runnable) msg.obj;
			runnable.run();
		}
	};

	/**
	 * Check for unsend transactions.
	 */
	public void checkUnsendTransactions() {
		TCCLog.debugMsg("Check resend");

		// The prompt appears if any of the four states holds at least one file; with none, only
		// the two log lines run.
		if (PenClientModel.INSTANCE.getFiles(TransactionState.NEW).size() > 0
				|| PenClientModel.INSTANCE.getFiles(TransactionState.PENDING)
						.size() > 0
				|| PenClientModel.INSTANCE.getFiles(
						TransactionState.FAILED_TEMPORARY).size() > 0
				|| PenClientModel.INSTANCE.getFiles(
						TransactionState.FAILED_PERMANENTLY).size() > 0) {

			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(getString(R.string.transaction_resend))
					.setTitle(getString(R.string.transaction))
					.setIcon(R.drawable.warning)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									// Every file in all four states is restarted, permanently
									// failed ones included; with 2 NEW files and 1
									// FAILED_TEMPORARY file the toast begins with "3 ".
									int count = 0;

									for (TransactionFile tFile : PenClientModel.INSTANCE
											.getFiles(TransactionState.NEW)) {
										Transaction.startTransaction(tFile);
										count++;
									}

									for (TransactionFile tFile : PenClientModel.INSTANCE
											.getFiles(TransactionState.PENDING)) {
										Transaction.startTransaction(tFile);
										count++;
									}

									for (TransactionFile tFile : PenClientModel.INSTANCE
											.getFiles(TransactionState.FAILED_TEMPORARY)) {
										Transaction.startTransaction(tFile);
										count++;
									}

									for (TransactionFile tFile : PenClientModel.INSTANCE
											.getFiles(TransactionState.FAILED_PERMANENTLY)) {
										Transaction.startTransaction(tFile);
										count++;
									}

									ToastUtils.showToast(StartView.this, count
											+ " "
											+ getString(R.string.transaction_resend_files));
									dialog.dismiss();
								}
							})

					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
								}
							});
			final CustomDialog alert = builder.create();
			alert.show();
		}

		TCCLog.debugMsg("Check resend done");
	}
}
