/*
 * Tests the GPS settings dialog, opened directly through MenuView.gpsSettings without the admin
 * login. The user check is run twice: the wrong password stores nothing, the right one stores
 * user, password and interval. Then a time window around local midday is set, which works because
 * GpsTestBase makes it midday now. Saving is then done three times in a row, each time reopening
 * the dialog and flipping the GPS check box. Each save is checked against the stored setting, the
 * tracker's receiver, the LocationManager listeners and the notifications.
 */
package de.telvitix.dps.penclient.android.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.PenClientController;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.view.MenuView;

/**
 * J11: the GPS settings dialog: the user check stores user, password and interval, the time
 * window dialog stores the window, saving starts tracking and saving with GPS off stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsSettingsTest extends GpsTestBase {

	private static final int POSITIVE = de.telvitix.base.android.R.id.positiveButton;

	/**
	 * Goes straight to the settings without the login, then waits for the dialog showing the GPS
	 * check box.
	 */
	private Dialog openSettings() {
		MenuView.gpsSettings(activity);
		return awaitView(R.id.gps_activ_CheckBox);
	}

	/**
	 * The user name is always "fahrer" and only the password varies. The answer popup is dismissed
	 * so that later waits find the settings dialog again.
	 */
	private void checkUser(final Dialog settings, final String password, final int answerTitle) {
		((EditText) settings.findViewById(R.id.username_EditText)).setText("fahrer");
		((EditText) settings.findViewById(R.id.password_EditText)).setText(password);
		click(settings, R.id.check_userdata_Button);
		awaitTitle(activity.getString(answerTitle)).dismiss();
	}

	@Test
	public void userCheckWindowAndSavingStartAndStopTracking() {
		start();
		final LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Dialog settings = openSettings();
		checkUser(settings, "falsch", R.string.gps_settings_gps_notification_failed);
		// A failed check leaves the stored user name empty.
		assertEquals("", PenClientSettings.INSTANCE.getGPSUserNameSetting());
		checkUser(settings, "fahrer", R.string.gps_settings_gps_verification_successfully);
		assertEquals("fahrer", PenClientSettings.INSTANCE.getGPSUserNameSetting());
		assertEquals("fahrer", PenClientSettings.INSTANCE.getGPSUserPasswordSetting());
		// A successful check also stores the interval, 30 here.
		assertEquals(30, PenClientSettings.INSTANCE.getGPSIntervallSetting());

		// time window 11:00 to 13:00 (it is midday), and GPS on
		click(settings, R.id.gps_activ_CheckBox);
		click(settings, R.id.display_time_Button);
		final Dialog window = awaitView(R.id.startTimePicker);
		((TimePicker) window.findViewById(R.id.startTimePicker)).setCurrentHour(11);
		((TimePicker) window.findViewById(R.id.endTimePicker)).setCurrentHour(13);
		// Ticking this box is what makes the window count. The positive button then stores it.
		click(window, R.id.UsingPeroidOfTimeCheck);
		click(window, POSITIVE);
		// Read back in the default zone that GpsTestBase set, so the stored start shows hour 11.
		final Calendar start = Calendar.getInstance();
		start.setTimeInMillis(PenClientSettings.INSTANCE.getGPSActivationDateStart());
		assertEquals(11, start.get(Calendar.HOUR_OF_DAY));

		// Saving with GPS on starts the tracker's receiver and registers exactly one location
		// listener.
		click(settings, POSITIVE);
		assertTrue(PenClientSettings.INSTANCE.getGPSActivSettings());
		assertTrue(PenClientController.INSTANCE.getGPSTracker().isReciverRunning());
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());

		// GPS off: tracking stops with its notification
		settings = openSettings();
		// GPS was saved as on, so this click switches it off.
		click(settings, R.id.gps_activ_CheckBox);
		click(settings, POSITIVE);
		assertFalse(PenClientController.INSTANCE.getGPSTracker().isReciverRunning());
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
		final Notification off = shadowOf((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals("GPS Deaktiviert", off.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// GPS provider off: saving asks to open the location settings and tracks all the same
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		settings = openSettings();
		// This click switches GPS back on after the previous save turned it off.
		click(settings, R.id.gps_activ_CheckBox);
		click(settings, POSITIVE);
		// With the provider disabled, saving shows the inactive-GPS message, yet the receiver
		// still runs.
		assertEquals(activity.getString(R.string.gps_settings_gps_inactiv),
				text(awaitView(de.telvitix.base.android.R.id.message), de.telvitix.base.android.R.id.message));
		assertTrue(PenClientController.INSTANCE.getGPSTracker().isReciverRunning());
	}
}
