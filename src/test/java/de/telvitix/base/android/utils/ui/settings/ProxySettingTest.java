/*
 * Checks that a ProxySetting dialog writes each edit straight to ProxySettingDataStore, enables
 * the address and port only while the active box is checked, and validates those fields on OK only
 * while the proxy is on. open() builds fresh views and an anonymous ProxySetting that returns
 * them, so each call replaces the fields the test reads. Reopening shows the values loaded back
 * from the store.
 */
package de.telvitix.base.android.utils.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.store.ProxySettingDataStore;

/** L3: a calling app's proxy dialog on ProxySetting, stored by ProxySettingDataStore. */
@RunWith(RobolectricTestRunner.class)
public class ProxySettingTest {

	/**
	 * Reassigned by every open(), so they always point at the latest dialog's views. activity must
	 * be set before open() is called.
	 */
	private Activity activity;
	private EditText address, port;
	private CheckBox active;

	private AlertDialog open() {
		address = new EditText(activity);
		port = new EditText(activity);
		active = new CheckBox(activity);
		LinearLayout form = new LinearLayout(activity);
		form.addView(address);
		form.addView(port);
		form.addView(active);
		// The three overrides tell ProxySetting which views to fill from the store and read back.
		return new ProxySetting(activity, form, R.drawable.icon) {
			public EditText proxyAddressField() { return address; }
			public EditText proxyPortField() { return port; }
			public CheckBox proxySettingActivField() { return active; }
		}.create();
	}

	@Test
	public void editsAreStoredAndOkChecksTheFieldsOnlyWithTheProxyOn() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProxySettingDataStore store = ProxySettingDataStore.INSTANCE;
		AlertDialog dialog = open();
		assertFalse(address.isEnabled());
		active.setChecked(true);
		// Checking the box stores true at once and enables both fields, with no OK click needed.
		assertTrue(store.getProxySettingActivFromStore(activity) && address.isEnabled() && port.isEnabled());
		address.setText("proxy.local");
		port.setText("3128");
		// The port text is stored as a number, so 3128 typed as text comes back as 3128.
		assertEquals("proxy.local", store.getProxyAddressFromStore(activity));
		assertEquals(3128, store.getProxyPortFromStore(activity));

		// With the proxy on, an empty address keeps the dialog open on OK and shows the
		// empty-field error. Typing again clears the error.
		address.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.loginActivity_field_empty), address.getError().toString());
		address.setText("proxy.local");
		assertNull(address.getError());
		port.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.loginActivity_field_empty), port.getError().toString());
		port.setText("3128");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());

		// The new views are filled from the store: both texts and the checked state come back.
		dialog = open();
		assertEquals("proxy.local", address.getText().toString());
		assertEquals("3128", port.getText().toString());
		assertTrue(active.isChecked() && address.isEnabled());
		// Unchecking stores false and disables the fields. With the proxy off, an empty port no
		// longer blocks OK, and the empty port is stored, as the last reopen shows.
		active.setChecked(false);
		assertFalse(store.getProxySettingActivFromStore(activity) || address.isEnabled());
		port.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		open();
		assertEquals("", port.getText().toString());
	}
}
