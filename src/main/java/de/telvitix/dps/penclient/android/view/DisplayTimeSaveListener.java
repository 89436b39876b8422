/*
 * Saves the period chosen in the time dialog. It combines today's date with the hour and minute of
 * each picker into two millisecond timestamps, stores them with the checkbox state in
 * PenClientSettings.INSTANCE, then closes the dialog.
 */
package de.telvitix.dps.penclient.android.view;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TimePicker;

import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.dps.penclient.android.model.PenClientSettings;

import java.util.Calendar;
import java.util.Date;

class DisplayTimeSaveListener implements DialogInterface.OnClickListener {
	final DisplayTimeClickListener owner;
	private final TimePicker startTimePicker;
	private final TimePicker endTimePicker;
	private final CheckBox dateActivCheckBox;

	DisplayTimeSaveListener(DisplayTimeClickListener owner, TimePicker startTimePicker,
            TimePicker endTimePicker, CheckBox dateActivCheckBox) {
		this.owner = owner;
		this.startTimePicker = startTimePicker;
		this.endTimePicker = endTimePicker;
		this.dateActivCheckBox = dateActivCheckBox;
	}

	public void onClick(DialogInterface dialog, int which) {
		Calendar now = DateUtils.calNow();
		Date startDate = now.getTime();
		// Clearing focus first lets a value still being edited in the picker be taken over before
		// it is read.
		startTimePicker.clearFocus();
		int startHour = startTimePicker.getCurrentHour();
		int startMinute = startTimePicker.getCurrentMinute();
		// Seconds and milliseconds stay those of now, e.g. now 14:05:37 and picker 9:15 give today
		// at 09:15:37.
		startDate.setHours(startHour);
		startDate.setMinutes(startMinute);

		// A second getTime call gives a separate Date, so changing startDate does not affect
		// endDate; an end earlier than the start is stored as is.
		Date endDate = now.getTime();
		endTimePicker.clearFocus();
		int endHour = endTimePicker.getCurrentHour();
		int endMinute = endTimePicker.getCurrentMinute();
		endDate.setHours(endHour);
		endDate.setMinutes(endMinute);

		PenClientSettings.INSTANCE.setGPSActivationDate(
                startDate.getTime(), endDate.getTime(), dateActivCheckBox
                        .isChecked());
		dialog.dismiss();
	}
}
