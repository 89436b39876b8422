/*
 * Settings screen fragment that mirrors the autostart, Bluetooth autostart and guide settings into
 * toggle buttons, and opens a dialog for pairing a digital pen over Bluetooth. While it exists it
 * listens for settings changes and refreshes the toggles on each event. The pen button runs
 * bluetoothSettings, which first asks the system to enable Bluetooth if it is off; that answer
 * comes back through onActivityResult, which then builds the pairing dialog. The dialog's
 * visibility toggle requests discoverable mode, and only a confirming result starts the shared
 * static countdown that drives the progress bar and reloads the paired-device list.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.base.android.utils.ui.popup.ToastUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.BluetoothController;
import de.telvitix.dps.penclient.android.controller.SettingsChangedEventListener;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the App settings Screen.
 * 
 */
public class SettingsTab extends Fragment implements
SettingsChangedEventListener {

	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult matches on it to decide
	 * whether to build the pairing dialog.
	 */
	private static final int REQUEST_ENABLE_BT = 90;

	/**
	 * Request code for the discoverable prompt; its result either starts the visibility countdown
	 * or rolls the toggle back.
	 */
	private static final int ACTION_REQUEST_DISCOVERABLE = 99;
	/**
	 * These fields are static and are overwritten each time bluetoothSettings or
	 * createBluetoothPairDialog runs, so onActivityResult always acts on the most recently built
	 * dialog and timer.
	 */
	static BluetoothAdapter btAdapter;
	static ToggleButton bluetoothVisiblityButton;
	static BluetoothController controller;
	static CountDownTimer countDownTimer;

	/**
	 * Registration here is paired with removal in onDestroy, and the layout is inflated without
	 * attaching because the fragment manager adds it to the container.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		PenClientSettings.INSTANCE.addSettingsChangedListener(this);
		return inflater.inflate(R.layout.settings, container, false);
	}

	@Override
	public void onDestroy() {
		PenClientSettings.INSTANCE.removeSettingsChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void settingsChanged() {
		TCCLog.debugMsg("Call settingsChanged in SettingsTab.");
		// Views are looked up through the hosting activity, so a toggle is null when the current
		// layout lacks it and is then skipped.
		ToggleButton autoStartToggle = (ToggleButton) getActivity()
				.findViewById(R.id.autostart_toggle);
		if (autoStartToggle != null) {
			boolean autostartSetting = PenClientSettings.INSTANCE
					.getAutostartSetting();
			if (autostartSetting) {
				autoStartToggle.setChecked(true);
			} else {
				autoStartToggle.setChecked(false);
			}
		}

		ToggleButton bluetoothAutoStartToogle = (ToggleButton) getActivity()
				.findViewById(R.id.bluetooth_autostart_toggle);
		if (bluetoothAutoStartToogle != null) {
			boolean bluetoothAutoStartSetting = PenClientSettings.INSTANCE
					.getBluetoothAutostartSetting();
			if (bluetoothAutoStartSetting) {
				bluetoothAutoStartToogle.setChecked(true);
			} else {
				bluetoothAutoStartToogle.setChecked(false);
			}
		}

		ToggleButton guideToggle = (ToggleButton) getActivity().findViewById(
				R.id.app_guide_toggle);
		boolean guideSetting = PenClientSettings.INSTANCE.getGuideSetting();
		if (guideToggle != null) {
			if (guideSetting) {
				guideToggle.setChecked(true);
			} else {
				guideToggle.setChecked(false);
			}
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		MenuView.appSettings(getActivity());

		// The layout inflated in onCreateView is part of the activity's hierarchy by now, so the
		// pen button can be found through the activity.
		RelativeLayout addDigitalButton = (RelativeLayout) getActivity()
				.findViewById(R.id.add_digital_pen_settings);

		addDigitalButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing this fragment makes the system prompts report back to this fragment's
				// onActivityResult.
				SettingsTab.bluetoothSettings(getActivity(), SettingsTab.this);
			}
		});

		super.onActivityCreated(savedInstanceState);

	}

	public static void bluetoothSettings(final Activity activity,
			final SettingsTab settingTab) {
		// Stored statically so the dialog's visibility toggle can later call cancelDiscovery on
		// the same adapter.
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		if (!BluetoothController.isBluetoothSupported()) {
			ToastUtils.showToast(activity,
					"Bluetooth is not supported at device");
		} else {

			// Must be assigned before either branch, because createBluetoothPairDialog reads the
			// static controller, including when it is called later from onActivityResult.
			controller = new BluetoothController();

			// When Bluetooth is off the dialog is deferred: the enable prompt's result reaches
			// onActivityResult, which builds it on RESULT_OK and shows a toast on RESULT_CANCELED.
			if (!btAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				settingTab.startActivityForResult(enableBtIntent,
						REQUEST_ENABLE_BT);
			} else {
				createBluetoothPairDialog(activity, settingTab);
			}
		}
	}

	public static void createBluetoothPairDialog(final Activity activity,
			final SettingsTab settingTab) {
		CustomDialog.Builder penPairAlert = new CustomDialog.Builder(activity);
		penPairAlert.setTitle(R.string.add_pen_title);
		penPairAlert.setIcon(R.drawable.pen_blue);

		LayoutInflater factory = LayoutInflater.from(activity);
		final View view = factory.inflate(
				R.layout.bluetooth_menu_settings_view, null);
		ListView pairdDevicesListView = (ListView) view
				.findViewById(R.id.bluetoothIconList);

		final List<String> devices = new ArrayList<String>();

		// Each paired device is shown as its name followed by its address in parentheses, for
		// example "Pen (00:11:22:33:44:55)".
		for (BluetoothDevice bluetoothDevice : controller.pairdDevices()) {
			String name = bluetoothDevice.getName() + " ("
					+ bluetoothDevice.getAddress() + ")";
			devices.add(name);
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1,
				devices);

		pairdDevicesListView.setAdapter(adapter);

		final ProgressBar progressbar = (ProgressBar) view
				.findViewById(R.id.bluetoothVisible);
		// A max of 100000 matches the countdown length in milliseconds, so the remaining
		// milliseconds passed to onTick map straight to progress; at 40000 ms left the bar stands
		// at 40 percent.
		progressbar.setMax(1000 * 100);

		final TextView bluetoothText = (TextView) view
				.findViewById(R.id.bluetoothText);
		bluetoothText.setText("Gerät ist nicht sichtbar.");
		final LinearLayout informationLy = (LinearLayout) view
				.findViewById(R.id.informationLy);

		bluetoothVisiblityButton = (ToggleButton) view
				.findViewById(R.id.bluetoothVisibilityToggle);
		// Counts down 100 seconds, the same span requested for discoverability, with a 1 ms tick
		// interval; it is started only from onActivityResult once discoverable mode is confirmed.
		countDownTimer = new CountDownTimer(100000, 1) {

			public void onTick(long millisUntilFinished) {
				progressbar.setProgress((int) millisUntilFinished);
				// Integer division truncates to whole seconds, so 40999 ms remaining shows as 40.
				bluetoothText.setText("Gerät ist sichtbar für "
						+ millisUntilFinished / 1000 + " Sec.");

				// Rebuilds the list whenever the number of paired devices differs from the number
				// shown, such as after a pen pairs while the device is visible; the list is
				// cleared first because updateDeviceList only appends.
				if (devices.size() != controller.pairdDevices().size()) {
					devices.clear();
					updateDeviceList(activity, controller, pairdDevicesListView,
							devices);
				}
			}

			public void onFinish() {

				progressbar.setVisibility(View.GONE);
				informationLy.setVisibility(View.GONE);
				bluetoothText.setText("Gerät ist nicht sichtbar.");
				bluetoothVisiblityButton.setChecked(false);

				// When the countdown ends the list is rebuilt once more, so pairings made after
				// the last tick still appear.
				devices.clear();
				updateDeviceList(activity, controller, pairdDevicesListView,
						devices);
			}

			// Appends to devices without clearing it, so callers clear the list first to avoid
			// duplicate entries.
			public void updateDeviceList(final Activity activity,
					BluetoothController controller,
					ListView pairdDevicesListView, final List<String> devices) {

				for (BluetoothDevice bluetoothDevice : controller
						.pairdDevices()) {
					String name = bluetoothDevice.getName() + " ("
							+ bluetoothDevice.getAddress() + ")";
					devices.add(name);
				}

				ArrayAdapter<String> newAdapter = new ArrayAdapter<String>(
						activity,
						android.R.layout.simple_list_item_1, devices);
				pairdDevicesListView.setAdapter(newAdapter);

			}
		};

		// Checking the toggle only shows the progress views and asks for discoverability; the
		// timer itself waits for the result in onActivityResult.
		bluetoothVisiblityButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {

					progressbar.setVisibility(View.VISIBLE);
					informationLy.setVisibility(View.VISIBLE);
					Intent discoverableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					// 100 seconds; onActivityResult expects this same number back as the result
					// code.
					discoverableIntent.putExtra(
							BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 100);
					settingTab.startActivityForResult(discoverableIntent,
							ACTION_REQUEST_DISCOVERABLE);

				} else {
					// Unchecking, whether by the user, by onFinish or by onActivityResult after a
					// cancelled prompt, stops the countdown and resets the visibility views.
					btAdapter.cancelDiscovery();
					countDownTimer.cancel();

					progressbar.setVisibility(View.GONE);
					informationLy.setVisibility(View.GONE);
					bluetoothText.setText("Gerät ist nicht sichtbar.");
				}
			}
		});

		penPairAlert.setContentListView(view);

		// The back button only dismisses the dialog and does not touch the countdown.
		penPairAlert.setPositiveButton(R.string.back,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		CustomDialog alert = penPairAlert.create();
		alert.show();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user again right after its state is saved.
		setUserVisibleHint(true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are told apart by request code, and both branches log a warning for any result
		// code they do not handle.
		if (requestCode == ACTION_REQUEST_DISCOVERABLE) {

			// For a discoverable request the system returns the granted duration in seconds as the
			// result code, so 100 means the requested duration was accepted.
			if (resultCode == 100) {
				countDownTimer.start();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Unchecking fires the toggle listener, which cancels the timer and hides the
				// progress views.
				bluetoothVisiblityButton.setChecked(false);
			} else {
				TCCLog.warnMsg("Unbekannter resultCode von onActvityResult");
			}

		} else if (requestCode == REQUEST_ENABLE_BT) {

			TCCLog.debugMsg("REQUEST_ENABLE_BT: %1$s", resultCode);

			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so the pairing dialog that bluetoothSettings deferred
				// is built here.
				createBluetoothPairDialog(getActivity(), this);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtils
						.showToast(
								getActivity(),
								"Um einen Digital Pen Hinzufügen zu können muss Bluetooth aktiviert werden.");
			} else {
				TCCLog.warnMsg("Unbekannter resultCode von onActvityResult");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
