/*
 * Tests the options menu entry for the GPS settings, which asks for a login first. login clicks
 * the entry, fills in the user and password fields of the login dialog, confirms, and optionally
 * waits for the dialog that answers. An admin reaches the settings dialog, and a plain user gets
 * the access-denied title. Wrong passwords, unknown users and users without GPS get a failure
 * popup whose message text fits the case. The accounts come from the users file the server in
 * GpsTestBase loads.
 */
package de.telvitix.dps.penclient.android.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.telvitix.dps.penclient.R;

/** J10: the admin check of the options menu opens the GPS settings for an admin only. */
@RunWith(RobolectricTestRunner.class)
public class GpsAdminCheckTest extends GpsTestBase {

	/** Logs in through the options menu item and returns the dialog that answers. */
	private Dialog login(final String user, final String password, final int answerViewOrTitle) {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_gps_settings));
		final Dialog login = awaitView(de.telvitix.base.android.R.id.content);
		final ViewGroup content = (ViewGroup) login.findViewById(de.telvitix.base.android.R.id.content);
		// The text fields sit in the last child of the dialog's content, user first and password
		// second. The indexes must follow that layout.
		final ViewGroup fields = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		((EditText) fields.getChildAt(0)).setText(user);
		((EditText) fields.getChildAt(1)).setText(password);
		click(login, de.telvitix.base.android.R.id.positiveButton);
		// 0 means the caller waits on its own, usually for a title, so null is returned without
		// waiting.
		return answerViewOrTitle == 0 ? null : awaitView(answerViewOrTitle);
	}

	@Test
	public void adminOpensTheGpsSettingsAndAPlainUserIsRefused() {
		start();
		// The settings dialog is recognised by its GPS check box.
		final Dialog settings = login("admin", "admin", R.id.gps_activ_CheckBox);
		for (int id : new int[] { R.id.username_EditText, R.id.password_EditText, R.id.check_userdata_Button,
				R.id.monday_CheckBox, R.id.sunday_CheckBox, R.id.display_time_Button }) {
			assertNotNull(settings.findViewById(id));
		}
		// the time window dialog opens from the settings once GPS is switched on
		click(settings, R.id.gps_activ_CheckBox);
		click(settings, R.id.display_time_Button);
		final Dialog window = awaitView(R.id.startTimePicker);
		assertNotNull(window.findViewById(R.id.endTimePicker));
		assertNotNull(window.findViewById(R.id.UsingPeroidOfTimeCheck));

		// No answer view is awaited here, since the refusal is recognised by its title on the next
		// line.
		login("fahrer", "fahrer", 0);
		awaitTitle(activity.getString(R.string.gps_settings_gps_access_denied));
	}

	@Test
	public void wrongPasswordUnknownUserAndUserWithoutGpsGetTheirTexts() {
		start();
		// Each row is user, password and expected message. All three answers share the same
		// failure title.
		final String[][] cases = { { "admin", "falsch", activity.getString(R.string.theGivenPasswordIsInvalid) },
				{ "niemand", "x", activity.getString(R.string.userNotFound) },
				{ "gps", "gps", activity.getString(R.string.logisticGPSIsNotAvailableForTheUserGps) } };
		for (String[] c : cases) {
			login(c[0], c[1], 0);
			final Dialog answer = awaitTitle(activity.getString(R.string.gps_settings_gps_notification_failed));
			assertEquals(c[2], text(answer, de.telvitix.base.android.R.id.message));
			// await only looks at the latest dialog. Dismissing this popup keeps the next case
			// from matching it again.
			answer.dismiss();
		}
	}
}
