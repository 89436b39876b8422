/*
 * Drives a calling app's login screen on LoginActivity under Robolectric. A click on ok leads to a
 * background call of checkLogin, whose result comes back as a Message. The login data stored
 * through LoginDataStore must survive a new screen and is cleared when the boxes are unchecked,
 * and LoginController refuses empty data with an alert. The static fields of AppLogin pass answers
 * and results between the test thread and the screen's threads.
 */
package de.telvitix.base.android.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.store.LoginDataStore;
import de.telvitix.base.android.utils.ui.controller.LoginController;
import de.telvitix.dps.penclient.AndroidHost;

/** L1: a calling app's login screen on LoginActivity, with LoginDataStore and LoginController. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** The calling app's screen: its form built in code. */
	public static class AppLogin extends LoginActivity {
		/**
		 * These fields are static and volatile because the background login thread and the test
		 * thread both use them across screen instances.
		 */
		static volatile Object answer;
		static volatile String checked;
		static volatile Message result;
		EditText user, password;
		CheckBox saveUser, savePassword;
		Button ok;

		@Override
		protected void onCreate(Bundle state) {
			// The views exist before super.onCreate runs, so any call to the accessors during it
			// already gets them.
			user = new EditText(this);
			password = new EditText(this);
			saveUser = new CheckBox(this);
			savePassword = new CheckBox(this);
			ok = new Button(this);
			super.onCreate(state);
			LinearLayout form = new LinearLayout(this);
			for (android.view.View v : new android.view.View[] { user, password, saveUser, savePassword, ok }) {
				form.addView(v);
			}
			// The form is added on top of the platform layout that contentView names.
			addContentView(form, new LinearLayout.LayoutParams(-1, -2));
		}

		public EditText userNameField() { return user; }
		public EditText userPasswordField() { return password; }
		public CheckBox saveUserNameCheckbox() { return saveUser; }
		public CheckBox savePasswordNameCheckbox() { return savePassword; }
		public Button loginConfirmButtonId() { return ok; }
		public int contentView() { return android.R.layout.simple_list_item_1; }
		public Class<?> loginConfirmNextView() { return null; }
		public boolean allowOnlyUserEmailAsUserName() { return false; }

		public boolean checkLogin(String username, String pw) throws Exception {
			checked = username + "/" + pw;
			// Throwing on the main looper makes any test fail whose check did not run off the UI
			// thread.
			if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
				throw new IllegalStateException("checkLogin on the UI thread");
			}
			// answer picks the outcome: an Exception is thrown, otherwise it must be a Boolean.
			if (answer instanceof Exception) {
				throw (Exception) answer;
			}
			return (Boolean) answer;
		}

		public void exceptionHandling(Message msg) {
			// A copy is kept, because the handed-in Message may be recycled once it has been
			// handled.
			result = Message.obtain(msg);
		}
	}

	private static Message login(AppLogin screen) {
		// Cleared first so that the wait below ends only on this click's result, with a limit of
		// 5000.
		AppLogin.result = null;
		screen.ok.performClick();
		AndroidHost.runUntil(() -> AppLogin.result != null, 5000);
		return AppLogin.result;
	}

	@Test
	public void loginRefusesEmptyFieldsAndReportsTheCheck() {
		AppLogin screen = Robolectric.buildActivity(AppLogin.class).setup().get();
		// Reset so that the null check below proves empty fields never reach checkLogin.
		AppLogin.checked = null;
		Message empty = login(screen);
		assertEquals(LoginActivity.FIELDS_EMPTY, empty.arg1);
		assertEquals(LoginActivity.NO_ACCESS, empty.arg2);
		assertEquals(screen.getString(R.string.loginActivity_field_empty), screen.user.getError().toString());
		assertNull(AppLogin.checked);

		screen.user.setText("anna");
		screen.password.setText("geheim");
		// Each case gives the answer, the expected arg1 and the expected arg2; an exception gives
		// EXCEPTION with arg2 0 and is passed on in obj.
		Object[][] cases = { { true, LoginActivity.FINISHED, LoginActivity.ACCESS },
				{ false, LoginActivity.FINISHED, LoginActivity.NO_ACCESS }, { new Exception("offline"), LoginActivity.EXCEPTION, 0 } };
		for (Object[] c : cases) {
			AppLogin.answer = c[0];
			Message msg = login(screen);
			assertEquals("anna/geheim", AppLogin.checked);
			assertEquals(c[1], msg.arg1);
			assertEquals(c[2], msg.arg2);
			assertSame(c[0] instanceof Exception ? c[0] : null, msg.obj);
		}
		// After filled-in fields the error shown on the user name field is gone.
		assertNull(screen.user.getError());
	}

	@Test
	public void savedUserAndEncryptedPasswordComeBackAndUncheckedAreCleared() {
		ActivityController<AppLogin> first = Robolectric.buildActivity(AppLogin.class).setup();
		AppLogin screen = first.get();
		screen.user.setText("anna");
		screen.password.setText("geheim");
		screen.saveUser.setChecked(true);
		screen.savePassword.setChecked(true);
		// The password is changed after the boxes are checked, and the next screen must show the
		// new one.
		screen.password.setText("geheim2");
		String stored = screen.getSharedPreferences("PREFS_LOGIN_USER_NAME", Context.MODE_PRIVATE)
				.getString("LOGIN_USER_PASSWORD", null);
		// Since "geheim2" contains "geheim", this shows that neither password is stored as plain
		// text.
		assertFalse(stored.contains("geheim"));
		// The whole lifecycle runs through destroy before the second screen reads the stored data.
		first.pause().stop().destroy();

		ActivityController<AppLogin> second = Robolectric.buildActivity(AppLogin.class).setup();
		screen = second.get();
		assertEquals("anna", screen.user.getText().toString());
		assertEquals("geheim2", screen.password.getText().toString());
		assertTrue(screen.saveUser.isChecked() && screen.savePassword.isChecked());
		screen.saveUser.setChecked(false);
		screen.savePassword.setChecked(false);
		second.pause().stop().destroy();
		assertNull(LoginDataStore.INSTANCE.getUserNameFromStore(screen));
		// Unchecking both boxes and closing the screen removes the user name and the password from
		// the store.
		assertNull(LoginDataStore.INSTANCE.getUserPasswordFromStore(screen));
	}

	@Test
	public void controllerRefusesMissingUserOrPasswordWithItsAlert() {
		AppLogin screen = Robolectric.buildActivity(AppLogin.class).setup().get();
		// An empty user name and an empty password each get their own alert text.
		String[][] cases = { { "", "pw", screen.getString(R.string.loginController_username_available) },
				{ "anna", "", screen.getString(R.string.loginController_password_available) } };
		for (String[] c : cases) {
			assertFalse(new LoginController(screen, c[0], c[1]).checkDataAvailable());
			Dialog alert = ShadowDialog.getLatestDialog();
			assertEquals(c[2], ((TextView) alert.findViewById(R.id.message)).getText().toString());
			alert.dismiss();
		}
		assertTrue(new LoginController(screen, "anna", "pw").checkDataAvailable());
		// The latest dialog is still the dismissed one, so valid data opened no new alert.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
