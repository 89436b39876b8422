/*
 * Opens the dialog for the GPS activation period. It inflates a layout with start and end
 * TimePickers and a checkbox, preloads them from PenClientSettings.INSTANCE, and hands the same
 * widget instances to DisplayTimeSaveListener, which reads them back when Save is pressed. Cancel
 * goes to DisplayTimeCancelListener and discards any changes.
 */
package de.telvitix.dps.penclient.android.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import de.telvitix.base.android.utils.ui.popup.CustomDialog;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

import java.util.Date;

class DisplayTimeClickListener implements View.OnClickListener {
	private final Activity activity;

	DisplayTimeClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		LayoutInflater gpsTimeInflater = LayoutInflater
				.from(activity);
		View gpsTimeView = gpsTimeInflater.inflate(
				R.layout.android_alert_dialoge_gps_settings_date, null);

		final TimePicker startTimePicker = (TimePicker) gpsTimeView
				.findViewById(R.id.startTimePicker);
		final TimePicker endTimePicker = (TimePicker) gpsTimeView
				.findViewById(R.id.endTimePicker);
		CheckBox dateActivCheckBox = (CheckBox) gpsTimeView
				.findViewById(R.id.UsingPeroidOfTimeCheck);
		long gpsActivationDateStart = PenClientSettings.INSTANCE
				.getGPSActivationDateStart();
		long gpsActivationDateEnd = PenClientSettings.INSTANCE
				.getGPSActivationDateEnd();
		dateActivCheckBox.setChecked(PenClientSettings.INSTANCE
				.getGPSActivationDate());

		// The pickers are moved only when both stored times are non-zero; with either at 0 they
		// keep their initial values. Only hour and minute of each stored millisecond value are
		// used, taken in the device time zone by the Date getters, e.g. a stored start at 08:30
		// local time sets the start picker to 8 and 30.
		if (gpsActivationDateStart != 0l && gpsActivationDateEnd != 0l) {
			Date startDate = new Date();
			startDate.setTime(gpsActivationDateStart);
			startTimePicker.setCurrentHour(startDate.getHours());
			startTimePicker.setCurrentMinute(startDate.getMinutes());

			Date endDate = new Date();
			endDate.setTime(gpsActivationDateEnd);
			endTimePicker.setCurrentHour(endDate.getHours());
			endTimePicker.setCurrentMinute(endDate.getMinutes());
		}

		// Create the new running time dialog
		CustomDialog.Builder gpsTimeBuilder = new CustomDialog.Builder(
				activity);
		gpsTimeBuilder.setTitle(R.string.gps_settings);
		gpsTimeBuilder.setIcon(R.drawable.earth_location);
		gpsTimeBuilder.setContentView(gpsTimeView);

		gpsTimeBuilder.setPositiveButton(R.string.save,
				new DisplayTimeSaveListener(this, startTimePicker, endTimePicker, dateActivCheckBox));

		gpsTimeBuilder.setNegativeButton(R.string.cancel, new DisplayTimeCancelListener(this));

		// Create the dialogue
		CustomDialog dialog = gpsTimeBuilder.create();
		dialog.show();
	}

}
