/*
 * Wraps the default Bluetooth adapter. Static helpers report whether Bluetooth is supported and
 * switch it on, while an instance tracks bonded devices while a new pen is paired. The constructor
 * records the bonded count as a baseline. registerDevice registers a receiver, starts a polling
 * thread and shows a modal progress dialog. The thread messages a static Handler, which dismisses
 * the dialog once the bonded count changes. Dismissing the dialog, by that message or by Cancel,
 * unregisters the receiver and interrupts the thread.
 */
package de.telvitix.dps.penclient.android.controller;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothController {

	private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Null on hardware without Bluetooth, which isBluetoothSupported reports; the other methods
	 * need a non-null adapter.
	 */
	private static final BluetoothAdapter adapter = BluetoothAdapter
			.getDefaultAdapter();

	/**
	 * Static so that messageHandler can reach it; each registerDevice call replaces the reference
	 * with its new dialog.
	 */
	private static ProgressDialog dialog;

	/** The thread of newDeviceFinder; dismissing the dialog interrupts it. */
	private Thread deviceFinder;

	public static BluetoothAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Any message dismisses the current dialog, and msg.what is not read; the dismissal then runs
	 * the dialog's dismiss listener.
	 */
	private static final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};
	private final List<BluetoothDevice> btDeviceList = new ArrayList<BluetoothDevice>();
	private final BluetoothDevice newDevice = null;

	/**
	 * The baseline count is taken here, so a device bonded between construction and registerDevice
	 * ends the search on the first poll.
	 */
	public BluetoothController() {
		pairdDevices = pairdDevices();
		bluetoothDeviceFoundCount = pairdDevices.size();
	}

	List<BluetoothDevice> pairdDevices = new ArrayList<BluetoothDevice>();
	int bluetoothDeviceFoundCount = 0;

	/**
	 * Clears, refills and returns the same list each time, so the pairdDevices field and any
	 * earlier result change whenever the finder thread calls this.
	 */
	public List<BluetoothDevice> pairdDevices() {
		btDeviceList.clear();
		final Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (final BluetoothDevice device : pairedDevices) {
				// Add the device to the list
				btDeviceList.add(device);
			}
		}
		return btDeviceList;
	}

	/**
	 * Only logs ACTION_FOUND broadcasts; the device in the intent is not read.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context contextReceive, final Intent intent) {
			final String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {

				TCCLog.debugMsg("Bleutooth Brodcast called");

			}
		}
	};

	/**
	 * Builds and shows a dialog, so it must run where the UI can be touched. Returns newDevice,
	 * which is final and null.
	 */
	public BluetoothDevice registerDevice() {
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		filter.addCategory(Intent.CATEGORY_CAR_DOCK);

		// Register the BroadcastReceiver
		final Context context = ContextHandler.getContext();
		context.registerReceiver(mReceiver, filter);

		// Sets deviceFinder before the dismiss listener below can use it to interrupt the thread.
		newDeviceFinder();
		dialog = new ProgressDialog(context);
		dialog.setIcon(R.drawable.pen_blue);
		dialog.setTitle(R.string.bluetooth_device_scanning);
		dialog.setMessage(context.getString(R.string.pair_new_pen));
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dismissed) {
				// Both ways of closing the dialog reach this listener, so the receiver and the
				// polling thread are released on success and on Cancel alike.
				context.unregisterReceiver(mReceiver);
				deviceFinder.interrupt();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
		dialog.show();
		TCCLog.debugMsg("registerDevice");

		return newDevice;
	}

	/**
	 * Opens the system prompt that asks the user to make the device discoverable for the given
	 * duration in seconds.
	 */
	public void setDeviceVisible(int seconds) {
		// enable discoverability for the given duration
		Intent discoverableIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(
				BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
		ContextHandler.getContext().startActivity(discoverableIntent);
	}

	public static boolean isBluetoothSupported() {
		return adapter != null;
	}

	/**
	 * Does nothing if Bluetooth is already on. With a current activity it asks the user through
	 * the system prompt. Without one, it enables the adapter silently only when the autostart
	 * setting is true, and otherwise leaves Bluetooth off.
	 */
	public static void enableBluetooth() {
		if (!adapter.isEnabled()) {
			TCCLog.debugMsg("Enable BT adapter...");
			// Enable the bluetooth
			if (ContextHandler.getActivity() != null) {
				final Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				ContextHandler.getActivity().startActivityForResult(
						enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				boolean autoActivate = PenClientSettings.INSTANCE
						.getBluetoothAutostartSetting();
				if (autoActivate) {
					adapter.enable();
				}
			}
		}
	}

	/**
	 * Polls every 100 ms until the bonded count differs from the constructor's baseline, then
	 * dismisses the dialog and ends. An interrupt, from dismissing the dialog, ends it too.
	 */
	private void newDeviceFinder() {
		deviceFinder = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					final List<BluetoothDevice> pairdDevices = pairdDevices();
					int pairdDevicesCount = pairdDevices.size();
					// Any change counts, so unpairing also closes the dialog; with a baseline of
					// 2, a count of 3 or 1 ends the loop.
					if (pairdDevicesCount != bluetoothDeviceFoundCount) {
						// a device was paired or removed: close the dialog
						messageHandler.sendEmptyMessage(1);

						break;
					}

					try {
						Thread.sleep(100);
					} catch (final InterruptedException e) {
						// An interrupt comes from onDismiss and ends the thread without a message,
						// since the dialog is already closing.
						TCCLog.warnMsg(e, "");
						return;
					}
				}

			}
		});
		deviceFinder.start();
	}
}
