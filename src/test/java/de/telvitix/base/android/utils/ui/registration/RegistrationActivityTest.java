/*
 * Drives RegistrationActivity through a subclass that builds its form in code, and checks
 * per-field validation, how the spinners are filled and the submit path from end to end. The
 * activity collects RegistrationFields through addRegistrationField and validates them when submit
 * is clicked. It then calls registrationConnection on a thread other than the main looper and
 * passes the outcome to exceptionHandling as a Message. Static volatile fields carry the sent
 * values and that Message from the worker thread back to the test, and AndroidHost.runUntil pumps
 * the host until the Message arrives.
 */
package de.telvitix.base.android.utils.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.masterdata.CountryCodes;
import de.telvitix.base.android.utils.ui.registration.RegistrationField.RegistrationFieldRequired;
import de.telvitix.base.android.utils.ui.registration.RegistrationField.RegistrationFieldTyp;
import de.telvitix.dps.penclient.AndroidHost;

/** L2: a calling app's registration screen on RegistrationActivity with RegistrationFields. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

	/** The calling app's screen: its fields built in code. */
	public static class AppRegistration extends RegistrationActivity {
		/**
		 * Written by registrationConnection on the worker thread and read by the test thread;
		 * volatile makes the write visible. It stays null as long as no submit has passed
		 * validation.
		 */
		static volatile String sent;
		/**
		 * A copy made with Message.obtain, so arg1 and arg2 stay readable whatever later happens
		 * to the Message the activity passed in.
		 */
		static volatile Message result;
		EditText email, password, repetition, name;
		Spinner gender, language, country;
		Button submit, abort;

		/**
		 * The order fields are added to the list is the order registrationConnection receives
		 * them, and so the order of the values in sent. Submit and abort join the layout but not
		 * the list.
		 */
		public void addRegistrationField(List<RegistrationField> list) {
			LinearLayout form = new LinearLayout(this);
			email = add(form, list, new EditText(this), RegistrationFieldTyp.EMIAL, RegistrationFieldRequired.REQUIRED);
			password = add(form, list, new EditText(this), RegistrationFieldTyp.PASSWORD, RegistrationFieldRequired.REQUIRED);
			repetition = add(form, list, new EditText(this), RegistrationFieldTyp.PASSWORD_REPETITION, RegistrationFieldRequired.REQUIRED);
			name = add(form, list, new EditText(this), RegistrationFieldTyp.TEXT, RegistrationFieldRequired.REQUIRED);
			gender = add(form, list, new Spinner(this), RegistrationFieldTyp.SEX, RegistrationFieldRequired.NOT_REQUIRED);
			language = add(form, list, new Spinner(this), RegistrationFieldTyp.LOCAL, RegistrationFieldRequired.NOT_REQUIRED);
			country = add(form, list, new Spinner(this), RegistrationFieldTyp.COUNTRY, RegistrationFieldRequired.NOT_REQUIRED);
			submit = add(form, null, new Button(this), null, null);
			abort = add(form, null, new Button(this), null, null);
			addContentView(form, new LinearLayout.LayoutParams(-1, -2));
		}

		private <V extends View> V add(LinearLayout form, List<RegistrationField> list, V view, RegistrationFieldTyp typ,
				RegistrationFieldRequired required) {
			form.addView(view);
			if (list != null) {
				// TEXT fields get the label Name, which the must-be-filled toast shows. Every
				// other field is labelled with its enum constant's name.
				list.add(new RegistrationField(typ, typ == RegistrationFieldTyp.TEXT ? "Name" : typ.name(), view, required));
			}
			return view;
		}

		/**
		 * A plain platform layout; the form itself is attached with addContentView in
		 * addRegistrationField.
		 */
		public int contentView() { return android.R.layout.simple_list_item_1; }
		public Button abortRegistrationButton() { return abort; }
		public Button submitRegistrationButton() { return submit; }
		/**
		 * Returns true here. NameRegistration below returns false and replaces the first field
		 * with a USERNAME field.
		 */
		public boolean allowOnlyUserEmailAsUserName() { return true; }

		public boolean registrationConnection(List<RegistrationField> fields) throws Exception {
			// The prefix is UI only on the main looper. The expected string at the end of the
			// first test has no prefix, which proves the call runs on another thread.
			StringBuilder values = new StringBuilder(Looper.myLooper() == Looper.getMainLooper() ? "UI" : "");
			// Each value is followed by a semicolon, including the last one, in list order.
			for (RegistrationField field : fields) {
				values.append(field.getValue()).append(';');
			}
			sent = values.toString();
			return true;
		}

		public void exceptionHandling(Message msg) {
			result = Message.obtain(msg);
		}
	}

	@Test
	public void fieldRulesSpinnersAndSubmit() throws Exception {
		// setup already runs addRegistrationField, so empty required fields show the required
		// error before any input.
		AppRegistration screen = Robolectric.buildActivity(AppRegistration.class).setup().get();
		String required = screen.getString(R.string.registration_required);
		assertEquals(required, screen.name.getError().toString());
		// The gender spinner holds two entries and the language spinner's second entry is the
		// English label. The country spinner gets exactly one entry per CountryCodes string.
		assertEquals(2, screen.gender.getCount());
		assertEquals(screen.getString(R.string.registration_english), screen.language.getItemAtPosition(1));
		List<String> countries = CountryCodes.getInstance().getCountryCodesStrings();
		assertEquals(countries.size(), screen.country.getCount());
		// The repetition field stays disabled until a password is typed; it is enabled again after
		// the password is set further down.
		assertFalse(screen.repetition.isEnabled());

		// An address without a valid format is reported twice with the same text: once as the
		// field error and once as a toast.
		screen.email.setText("keine-adresse");
		screen.submit.performClick();
		assertEquals(screen.getString(R.string.registration_not_valid_email), screen.email.getError().toString());
		assertEquals(screen.getString(R.string.registration_not_valid_email), ShadowToast.getTextOfLatestToast());

		// Mixed case passes the email check, so the error is cleared.
		screen.email.setText("Anna@Example.de");
		screen.submit.performClick();
		assertNull(screen.email.getError());

		screen.email.setText("anna@example.de");
		screen.password.setText("geheim");
		assertTrue(screen.repetition.isEnabled());
		screen.repetition.setText("anders");
		screen.submit.performClick();
		assertNull(screen.email.getError());
		assertEquals(screen.getString(R.string.registration_not_valid_password), screen.repetition.getError().toString());

		screen.repetition.setText("geheim");
		// With the name emptied, submit is refused. The toast joins the field's label from add
		// with the must-be-filled text, and registrationConnection is never reached.
		screen.name.setText("");
		screen.submit.performClick();
		assertEquals(required, screen.name.getError().toString());
		assertEquals("Name " + screen.getString(R.string.registration_must_be_filled), ShadowToast.getTextOfLatestToast());
		assertNull(AppRegistration.sent);

		screen.name.setText("Anna");
		int germany = countries.indexOf("Deutschland");
		screen.country.setSelection(germany);
		AndroidHost.step(false);
		screen.submit.performClick();
		// Validation now passes and the registration runs off the main thread. runUntil keeps
		// running host rounds, for at most 5 seconds, until exceptionHandling has stored a
		// Message.
		AndroidHost.runUntil(() -> AppRegistration.result != null, 5000);
		assertEquals(RegistrationActivity.FINISHED, AppRegistration.result.arg1);
		assertEquals(RegistrationActivity.ACCESS, AppRegistration.result.arg2);
		String gender = screen.getString(R.string.registration_male), language = screen.getString(R.string.registration_german);
		// Gender and language were never changed, so the spinners' default selections are sent.
		// The country is sent as its selected string.
		assertEquals("anna@example.de;geheim;geheim;Anna;" + gender + ";" + language + ";Deutschland;", AppRegistration.sent);
	}

	/** The same screen with a user name instead of the email address. */
	public static class NameRegistration extends AppRegistration {
		public void addRegistrationField(List<RegistrationField> list) {
			super.addRegistrationField(list);
			// Replaces the EMIAL entry at index 0 with a USERNAME field on the same EditText, so
			// the view stays the same while its rule changes.
			list.set(0, new RegistrationField(RegistrationFieldTyp.USERNAME, "Benutzer", email, RegistrationFieldRequired.REQUIRED));
		}

		public boolean allowOnlyUserEmailAsUserName() { return false; }
	}

	@Test
	public void userNameScreenChecksThePasswords() {
		NameRegistration screen = Robolectric.buildActivity(NameRegistration.class).setup().get();
		// A plain name without an address format goes in the first field. The check is that
		// mismatched passwords are still refused on this variant.
		screen.email.setText("anna");
		screen.password.setText("geheim");
		screen.repetition.setText("anders");
		screen.submit.performClick();
		assertEquals(screen.getString(R.string.registration_not_valid_password), screen.repetition.getError().toString());
	}
}
