/*
 * The guide step for pairing a pen over Bluetooth. It inflates the Bluetooth layout into the base
 * content container and lists the devices already paired, each as "name (address)". Checking the
 * toggle asks the system to make the device discoverable for 100 seconds. Once onActivityResult
 * sees that duration, it starts a 100-second countdown. The countdown drives a progress bar and
 * text, and it rebuilds the list whenever the number of paired devices changes. The timer,
 * controller, toggle and adapter are static, so the most recently created instance's objects are
 * the ones used.
 */
package de.telvitix.dps.penclient.android.view.guide;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.BluetoothController;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPairTab extends BaseGuideView {

	/**
	 * Request codes that onActivityResult uses to tell the two kinds of result apart.
	 */
	private static final int REQUEST_ENABLE_BT = 90;
	private static final int ACTION_REQUEST_DISCOVERABLE = 99;
	static CountDownTimer countDownTimer;
	static BluetoothController controller;
	static ToggleButton bluetoothVisiblityButton;
	static BluetoothAdapter btAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LayoutInflater bluetoothInflater = LayoutInflater
				.from(getActivity());

		View bluetoothView = bluetoothInflater.inflate(
				R.layout.bluetooth_menu_settings_view, null);

		// The Bluetooth widgets sit inside content, so view.findViewById below finds them.
		content.addView(bluetoothView);

		TextView description = (TextView) view
				.findViewById(R.id.description);
		description.setText("Digital Pen Hinzufügen:");
		description.setTextSize(20f);

		controller = new BluetoothController();
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		// The list, timer and toggle listener are only set up when Bluetooth is supported.
		if (!BluetoothController.isBluetoothSupported()) {
			ToastUtils.showToast(getActivity(),
					"Bluetooth is not supported at device");
		} else {
			createBluetooth();
		}

	}

	@Override
	public void onDestroyView() {
		// The countdown updates this tab's views, so it stops with them
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroyView();
	}

	public void createBluetooth() {

		final ListView pairdDevicesListView = (ListView) view
				.findViewById(R.id.bluetoothIconList);

		final List<String> devices = new ArrayList<String>();
		for (BluetoothDevice bluetoothDevice : controller.pairdDevices()) {
			String bluetoothName = bluetoothDevice.getName() + " ("
					+ bluetoothDevice.getAddress() + ")";
			devices.add(bluetoothName);
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1,
				devices);
		pairdDevicesListView.setAdapter(adapter);

		final ProgressBar progressbar = (ProgressBar) view
				.findViewById(R.id.bluetoothVisible);
		// The maximum equals the timer length in milliseconds, so the progress value is simply the
		// time remaining.
		progressbar.setMax(100000);

		final TextView bluetoothText = (TextView) view
				.findViewById(R.id.bluetoothText);
		bluetoothText.setText("Gerät ist nicht sichtbar.");

		final LinearLayout informationLy = (LinearLayout) view
				.findViewById(R.id.informationLy);

		bluetoothVisiblityButton = (ToggleButton) view
				.findViewById(R.id.bluetoothVisibilityToggle);

		// Runs for 100000 ms, matching the 100-second discoverable duration requested below, with
		// a requested tick interval of 1 ms.
		countDownTimer = new CountDownTimer(100000, 1) {

			public void onTick(long millisUntilFinished) {
				progressbar.setProgress((int) millisUntilFinished);
				bluetoothText.setText("Gerät ist sichtbar für "
						+ (millisUntilFinished / 1000) + " Sec.");

				// A new pairing is detected only by the count changing. The list is cleared first
				// because updateDeviceList appends to it.
				if (devices.size() != controller.pairdDevices().size()) {
					devices.clear();
					updateDeviceList(getActivity(), controller,
							pairdDevicesListView, devices);
					ToastUtils.showToast(getActivity(),
							"Digital Pen gefunden...");
				}

			}

			public void onFinish() {
				progressbar.setVisibility(View.GONE);
				informationLy.setVisibility(View.GONE);
				bluetoothText.setText("Gerät ist nicht sichtbar.");
				// Unchecking the toggle here fires its listener, whose unchecked branch cancels
				// discovery and the timer.
				bluetoothVisiblityButton.setChecked(false);

				devices.clear();
				updateDeviceList(getActivity(), controller,
						pairdDevicesListView, devices);
			}

			// Appends an entry for every paired device to the given list, then binds a fresh
			// adapter. Callers clear the list first to avoid duplicate entries.
			public void updateDeviceList(Activity activity,
					BluetoothController controller,
					ListView pairdDevicesListView, List<String> devices) {

				for (BluetoothDevice bluetoothDevice : controller
						.pairdDevices()) {
					String bluetoothName = bluetoothDevice.getName()
							+ " (" + bluetoothDevice.getAddress() + ")";
					devices.add(bluetoothName);
				}

				ArrayAdapter<String> newAdapter = new ArrayAdapter<String>(
						activity, android.R.layout.simple_list_item_1,
						devices);
				pairdDevicesListView.setAdapter(newAdapter);

			}
		};

		bluetoothVisiblityButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {
							progressbar.setVisibility(View.VISIBLE);
							informationLy.setVisibility(View.VISIBLE);
							// The countdown does not start here; it waits for the result in
							// onActivityResult.
							Intent discoverableIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
							discoverableIntent.putExtra(
									BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
									100);
							startActivityForResult(
									discoverableIntent,
									ACTION_REQUEST_DISCOVERABLE);
						} else {
							// Switching the toggle off stops the countdown and hides the progress
							// area straight away.
							btAdapter.cancelDiscovery();
							countDownTimer.cancel();
							progressbar.setVisibility(View.GONE);
							informationLy.setVisibility(View.GONE);
							bluetoothText
									.setText("Gerät ist nicht sichtbar.");
						}
					}
				});

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ACTION_REQUEST_DISCOVERABLE) {
			// the discoverable request returns the granted duration as result code
			if (resultCode == 100) {
				// 100 is the duration requested above, so the countdown matches the discoverable
				// window.
				countDownTimer.start();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Unchecking the toggle runs the listener's unchecked branch, which hides the
				// progress area again.
				bluetoothVisiblityButton.setChecked(false);
			} else {
				// Any other code is only logged, and the progress area stays visible.
				TCCLog.warnMsg("Unbekannter resultCode von onActvityResult");
			}
		} else if (requestCode == REQUEST_ENABLE_BT) {
			TCCLog.debugMsg("REQUEST_ENABLE_BT: %1$s", resultCode);

			// For the enable request, the result decides whether the visibility toggle can be
			// used.
			if (resultCode == Activity.RESULT_OK) {
				bluetoothVisiblityButton.setEnabled(true);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (bluetoothVisiblityButton != null) {
					bluetoothVisiblityButton.setEnabled(false);
					ToastUtils
							.showToast(
									getActivity(),
									"Um einen Digital Pen Hinzufügen zu können muss Bluetooth aktiviert werden.");
				}
			} else {
				TCCLog.warnMsg("Unbekannter resultCode von onActvityResult");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
