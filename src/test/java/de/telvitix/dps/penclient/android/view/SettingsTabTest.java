/*
 * Drives the settings tab of a fully set-up StartView under Robolectric by clicking its toggles,
 * rows and dialog buttons, then checks both the widgets and the shared PenClientSettings
 * singleton. Before each test, startOnTheSettingsTab marks storage mounted, registers the
 * application context, turns the guide off, waits for the model to load and selects tab index 3.
 * The helpers open, click and saveProxy drain the main looper after clicking, so the dialogs and
 * toasts a click triggers are in place for the next assertion. The clear helper polls instead,
 * because file removal finishes in the background.
 */
package de.telvitix.dps.penclient.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.dps.penclient.AndroidHost;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.SkinData;
import de.telvitix.dps.penclient.android.controller.BluetoothController;
import de.telvitix.dps.penclient.android.controller.PenServerConnection;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.model.TransactionState;
import de.telvitix.dps.penclient.android.view.guide.PenClientGuide;
import de.telvitix.dps.penclient.android.view.guide.WelcomeGuideTab;
import stubs.penserver.PenServerStub;

/** J6: the settings tab of the running StartView, its toggles and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	/**
	 * Button and message ids from the base library's shared dialog layouts, used for every
	 * confirm, cancel and alert check.
	 */
	private static final int OK = de.telvitix.base.android.R.id.positiveButton;
	private static final int NO = de.telvitix.base.android.R.id.negativeButton;
	private static final int MESSAGE = de.telvitix.base.android.R.id.message;
	/**
	 * The dialogs save into this store, and tests read it back, so assertions check what was
	 * stored rather than what a widget shows.
	 */
	private static final PenClientSettings SETTINGS = PenClientSettings.INSTANCE;

	/**
	 * Activity under test, built fresh before each test.
	 */
	private StartView start;

	@Before
	public void startOnTheSettingsTab() {
		// Storage state and context are set before the activity is built, so its setup sees both.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(RuntimeEnvironment.getApplication());
		// With the guide off, setup shows the four main tabs instead of the guide pager that
		// GuideTabsTest covers.
		SETTINGS.setGuideSettings(false);
		start = Robolectric.buildActivity(StartView.class).setup().get();
		// Waits up to 20000 ms for the model to finish loading, because the clear buttons and file
		// helpers act on model state.
		assertTrue(AndroidHost.runUntil(PenClientModel.INSTANCE::isLoaded, 20000));
		// Index 3 is the fourth main tab, SettingsTab, in the tab order that StartViewTest checks.
		TabView.mActionBar.setSelectedNavigationItem(3);
		// Drains the looper so the tab switch has happened before any findViewById.
		idle();
	}

	@Test
	public void togglesSaveAtOnceFollowChangesAndEachRowOpensItsDialog() {
		// Each toggle saves on its own click with no confirm step, so after one click each all
		// three settings read true.
		final int[] toggles = { R.id.autostart_toggle, R.id.bluetooth_autostart_toggle, R.id.app_guide_toggle };
		for (int id : toggles) {
			start.findViewById(id).performClick();
		}
		assertTrue(SETTINGS.getAutostartSetting() && SETTINGS.getBluetoothAutostartSetting() && SETTINGS.getGuideSetting());
		// Resetting the values through the settings object must uncheck the toggles, which shows
		// the tab follows setting changes and not only its own clicks. It also leaves the guide
		// off, as the setup expects.
		SETTINGS.setAutostartSetting(false);
		SETTINGS.setBluetoothAutostartSettings(false);
		SETTINGS.setGuideSettings(false);
		for (int id : toggles) {
			assertFalse(((ToggleButton) start.findViewById(id)).isChecked());
		}

		// With Bluetooth on, the add-pen row opens its dialog at once instead of first asking to
		// enable Bluetooth, as the last test shows.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Each row lists the clickable settings entry first, then the views its dialog must
		// contain.
		final int[][] rows = { { R.id.proxy_ettings, R.id.aktive, R.id.proxyAddress, R.id.proxyPort },
				{ R.id.transaktion_setting, R.id.minus_transaction, R.id.time_field_transaction, R.id.plus_transaction,
						R.id.vibration_at_each_failed_PGC, R.id.once_vibrate_at_multiple_failed, R.id.no_vibrations },
				{ R.id.store_settings, R.id.DataCachingToggleButton, R.id.recordsTextFieldOnlyNumber,
						R.id.saveCachingInfos, R.id.clear_finish_entrys, R.id.clear_per_failed_entrys,
						R.id.clear_temp_failed_entrys, R.id.clear_all_trans_entrys },
				{ R.id.app_infos, R.id.app_version_number, R.id.homepage_link },
				{ R.id.add_digital_pen_settings, R.id.bluetoothIconList, R.id.bluetoothVisibilityToggle,
						R.id.bluetoothVisible, R.id.bluetoothText } };
		for (int[] row : rows) {
			final Dialog dialog = open(row[0]);
			assertTrue(dialog.isShowing());
			for (int i = 1; i < row.length; i++) {
				// The resource name is the failure message, so a missing view is reported by name.
				assertNotNull(start.getResources().getResourceName(row[i]), dialog.findViewById(row[i]));
			}
			// Only the info dialog has fixed content: a version text and a link whose span must
			// carry the full URL, not just the shown text.
			if (row[0] == R.id.app_infos) {
				assertEquals("1.0.0", text(dialog, R.id.app_version_number));
				final TextView link = (TextView) dialog.findViewById(R.id.homepage_link);
				assertEquals("www.vendor.example", link.getText().toString());
				assertEquals("http://www.vendor.example",
						((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
			}
			// With untouched fields every dialog closes on OK, unlike the proxy dialog given
			// invalid input in the next test.
			dialog.findViewById(OK).performClick();
			assertFalse(dialog.isShowing());
		}

		// The installation guide entry replaces the main tabs with the guide pager, still with
		// four tabs, starting at the welcome step.
		start.findViewById(R.id.installationsanleitung).performClick();
		idle();
		assertEquals(4, TabView.mActionBar.getTabCount());
		assertEquals(View.VISIBLE, PenClientGuide.guidePager.getVisibility());
		assertEquals(WelcomeGuideTab.class,
				((TabView.TabsAdapter) PenClientGuide.guidePager.getAdapter()).getItem(0).getClass());
	}

	@Test
	public void proxyIsCheckedWhileOnSavedAsTypedWhileOffAndUsedByTheUpload() throws Exception {
		// Each case holds an address, a port and the name of the string resource the alert must
		// show. With the proxy on, an empty address, an empty port, or both must each be refused.
		final String[][] invalid = { { "", "8080", "proxy_msg_proxy_address_field" },
				{ "proxy.local", "", "proxy_msg_port_field" }, { "", "", "proxy_msg_fill_all_field" } };
		for (String[] input : invalid) {
			// Dialog count before the attempt, used to find the dialogs this attempt opened.
			final int shown = ShadowDialog.getShownDialogs().size();
			final Dialog proxy = saveProxy(true, input[0], input[1]);
			assertTrue(proxy.isShowing());
			final Dialog alert = ShadowDialog.getLatestDialog();
			// A refused save adds three dialogs. The second one again contains the active toggle,
			// and the last one is the alert.
			assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
			assertNotNull(ShadowDialog.getShownDialogs().get(shown + 1).findViewById(R.id.aktive));
			// The message is looked up by resource name, so the case table can hold names instead
			// of ids.
			assertEquals(start.getString(start.getResources().getIdentifier(input[2], "string", start.getPackageName())),
					text(alert, MESSAGE));
			// A refused save stores nothing: the proxy stays disabled and has no host.
			assertFalse(SETTINGS.getProxySettings().isEnableProxy());
			assertNull(SETTINGS.getProxySettings().getProxyHost());
		}

		// With the proxy off the fields are not checked. The dialog closes even with an empty
		// port, the typed host is kept and the port stays null.
		assertFalse(saveProxy(false, "proxy.local", "").isShowing());
		NetProxySettingsDefault saved = SETTINGS.getProxySettings();
		assertFalse(saved.isEnableProxy());
		assertEquals("proxy.local", saved.getProxyHost());
		assertNull(saved.getProxyPort());

		// A PenServerStub started on port 0 gets a free port and acts as the proxy, storing what
		// it receives in a temporary folder.
		final File dir = Files.createTempDirectory("proxy").toFile();
		final PenServerStub proxy = new PenServerStub(dir, new File("stubs/penserver/users.txt")).start(0);
		try {
			// Loopback host plus the stub's actual port pass the checks, so the dialog saves and
			// closes.
			assertFalse(saveProxy(true, "127.0.0.1", String.valueOf(proxy.getPort())).isShowing());
			saved = SETTINGS.getProxySettings();
			assertTrue(saved.isEnableProxy());
			assertEquals(Integer.valueOf(proxy.getPort()), saved.getProxyPort());
			// the server URL names port 8085; only the proxy can have taken the upload
			final File pgc = new File(dir, "in/proxy.pgc");
			// The source file lies in a subfolder of the stub's folder. The check below expects
			// the received copy under the same name at the folder's top level.
			pgc.getParentFile().mkdirs();
			Files.write(pgc.toPath(), new byte[] { 1, 2, 3 });
			PenServerConnection.pgcFileUpload(start, pgc, SkinData.getPenServerUrl(start));
			assertTrue(new File(dir, "proxy.pgc").exists());
		} finally {
			// Stops the stub even when an assertion fails, so its port is released.
			proxy.stop();
		}
	}

	@Test
	public void intervalStaysWithinOneAndTenAndOnlySaveStoresIt() {
		Dialog dialog = open(R.id.transaktion_setting);
		// The dialog opens on the stored interval of 5, shown with its unit.
		assertEquals("5 min", text(dialog, R.id.time_field_transaction));
		// From 5, four minus clicks reach 1. The fifth click is refused and shows the minimum
		// toast.
		click(dialog, R.id.minus_transaction, 5);
		assertEquals("1 min", text(dialog, R.id.time_field_transaction));
		assertEquals(start.getString(R.string.vibration_min), ShadowToast.getTextOfLatestToast());
		// From 1, nine plus clicks reach 10. The tenth click shows the maximum toast.
		click(dialog, R.id.plus_transaction, 10);
		assertEquals("10 min", text(dialog, R.id.time_field_transaction));
		assertEquals(start.getString(R.string.vibration_max), ShadowToast.getTextOfLatestToast());
		click(dialog, R.id.no_vibrations, 1);
		// Cancel discards both the interval steps and the vibration choice, so the stored 5 and 1
		// remain.
		click(dialog, NO, 1);
		assertEquals(5, SETTINGS.getSendingInterval());
		assertEquals(1, SETTINGS.getVibrationOption());

		dialog = open(R.id.transaktion_setting);
		// Reopening shows the stored 5 again, not the 10 left in the cancelled dialog.
		assertEquals("5 min", text(dialog, R.id.time_field_transaction));
		click(dialog, R.id.minus_transaction, 1);
		click(dialog, R.id.once_vibrate_at_multiple_failed, 1);
		// One step down and OK stores 4, and the once-on-multiple-failures choice is stored as -1.
		click(dialog, OK, 1);
		assertEquals(4, SETTINGS.getSendingInterval());
		assertEquals(-1, SETTINGS.getVibrationOption());
		// Picking no vibrations and confirming stores 0.
		click(dialog = open(R.id.transaktion_setting), R.id.no_vibrations, 1);
		click(dialog, OK, 1);
		assertEquals(0, SETTINGS.getVibrationOption());
	}

	@Test
	public void storageCorrectsTheRecordCountAndEachClearRemovesItsStates() throws Exception {
		final Dialog dialog = open(R.id.store_settings);
		final EditText records = (EditText) dialog.findViewById(R.id.recordsTextFieldOnlyNumber);
		// Turning caching off disables the record count field.
		click(dialog, R.id.DataCachingToggleButton, 1);
		assertFalse(records.isEnabled());
		// An empty count is saved as 1 and written back into the field, even while caching is off.
		records.setText("");
		click(dialog, R.id.saveCachingInfos, 1);
		assertEquals("1", records.getText().toString());
		assertFalse(SETTINGS.isCachingActiv());
		assertEquals(1, SETTINGS.getCachingRecords());
		click(dialog, R.id.DataCachingToggleButton, 1);
		assertTrue(records.isEnabled());
		// Zero is also raised to 1, so in both cases a count below 1 is stored as 1.
		records.setText("0");
		click(dialog, R.id.saveCachingInfos, 1);
		assertTrue(SETTINGS.isCachingActiv());
		assertEquals(1, SETTINGS.getCachingRecords());
		// A valid count is stored as typed.
		records.setText("20");
		click(dialog, R.id.saveCachingInfos, 1);
		assertEquals(20, SETTINGS.getCachingRecords());

		// One NEW file plus 1, 2 and 3 files in the three end states. The differing counts let
		// each clear's toast show which state it removed.
		final TransactionState[] states = { TransactionState.FINISHED, TransactionState.FAILED_PERMANENTLY,
				TransactionState.FAILED_TEMPORARY };
		// The NEW file is not among the cleared states and must survive to the end.
		addFiles(TransactionState.NEW, 1);
		for (int i = 0; i < states.length; i++) {
			addFiles(states[i], i + 1);
		}
		final int[] buttons = { R.id.clear_finish_entrys, R.id.clear_per_failed_entrys, R.id.clear_temp_failed_entrys };
		// Cancelling the first confirmation leaves the single finished file in place.
		click(dialog, buttons[0], 1);
		assertEquals(start.getString(R.string.store_attantion_finished), text(ShadowDialog.getLatestDialog(), MESSAGE));
		click(ShadowDialog.getLatestDialog(), NO, 1);
		assertEquals(1, FolderDirectorys.getFolder(states[0]).list().length);
		for (int i = 0; i < states.length; i++) {
			// Clearing state i removes i + 1 files, and the toast must report that count: 1, 2,
			// then 3.
			clear(dialog, buttons[i], i + 1, states[i]);
		}
		// One file in each end state again, so clear-all must report 3 and empty all three
		// folders.
		for (TransactionState state : states) {
			addFiles(state, 1);
		}
		clear(dialog, R.id.clear_all_trans_entrys, 3, states);
		assertEquals(1, FolderDirectorys.getFolder(TransactionState.NEW).list().length);
	}

	@Test
	public void addDigitalPenAsksForBluetoothListsPairedPensAndCountsDownTheVisibility() {
		// One paired, named pen, so the device list can show its name with its address.
		final BluetoothDevice pen = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(pen).setName("Pen");
		shadowOf(BluetoothController.getAdapter()).setBondedDevices(Collections.singleton(pen));
		// With Bluetooth off, the row must request enabling and open no dialog yet, as the
		// unchanged dialog count shows.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		final int shown = ShadowDialog.getShownDialogs().size();
		start.findViewById(R.id.add_digital_pen_settings).performClick();
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		final ShadowActivity activity = shadowOf((Activity) start);
		final Intent enable = activity.getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// Granting the request is what opens the add-pen dialog.
		activity.receiveResult(enable, Activity.RESULT_OK, null);
		idle();

		final Dialog dialog = ShadowDialog.getLatestDialog();
		// List entries read as the name followed by the address in brackets.
		assertEquals("Pen (00:11:22:33:44:55)",
				((ListView) dialog.findViewById(R.id.bluetoothIconList)).getAdapter().getItem(0));
		// The visibility toggle requests discoverability for 100 seconds and shows the visibility
		// section at once, but the countdown does not start yet.
		click(dialog, R.id.bluetoothVisibilityToggle, 1);
		final Intent visible = activity.getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.getAction());
		assertEquals(100, visible.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.bluetoothVisible).getVisibility());
		final ShadowCountDownTimer timer = shadowOf(SettingsTab.countDownTimer);
		assertFalse(timer.hasStarted());
		// The result code carries the granted duration, here 100, and only this result starts the
		// timer.
		activity.receiveResult(visible, 100, null);
		assertTrue(timer.hasStarted());
		// Robolectric's timer does not tick by itself: the test gives the host's ticks
		final BluetoothDevice pen2 = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(BluetoothController.getAdapter()).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(pen, pen2)));
		// 98000 ms remaining appears as 98 seconds in the status text.
		timer.invokeTick(98000);
		assertEquals("Gerät ist sichtbar für 98 Sec.", text(dialog, R.id.bluetoothText));
		assertEquals(2, ((ListView) dialog.findViewById(R.id.bluetoothIconList)).getAdapter().getCount());
		// On finish the text, the toggle and the visibility section all return to the not-visible
		// state.
		timer.invokeFinish();
		assertEquals("Gerät ist nicht sichtbar.", text(dialog, R.id.bluetoothText));
		assertFalse(((ToggleButton) dialog.findViewById(R.id.bluetoothVisibilityToggle)).isChecked());
		assertEquals(View.GONE, dialog.findViewById(R.id.bluetoothVisible).getVisibility());
	}

	/**
	 * Opens the proxy dialog, sets the active toggle to the wanted state, fills both fields and
	 * presses OK. It returns the dialog so callers can check whether it stayed open. It first
	 * asserts that the address field is enabled only while the toggle is on.
	 */
	private Dialog saveProxy(final boolean on, final String address, final String port) {
		final Dialog dialog = open(R.id.proxy_ettings);
		if (((ToggleButton) dialog.findViewById(R.id.aktive)).isChecked() != on) {
			click(dialog, R.id.aktive, 1);
		}
		assertEquals(on, dialog.findViewById(R.id.proxyAddress).isEnabled());
		((EditText) dialog.findViewById(R.id.proxyAddress)).setText(address);
		((EditText) dialog.findViewById(R.id.proxyPort)).setText(port);
		click(dialog, OK, 1);
		return dialog;
	}

	/**
	 * Each file gets a unique name from its state and nanoTime and is created in the NEW folder.
	 * It is then registered with the model and set to the given state, and the storage test
	 * expects it to end up in that state's folder.
	 */
	private void addFiles(final TransactionState state, final int count) throws Exception {
		for (int i = 0; i < count; i++) {
			final File file = FolderDirectorys.getFile(TransactionState.NEW, state + "-" + System.nanoTime() + ".pgc");
			Files.write(file.toPath(), new byte[] { 1 });
			PenClientModel.INSTANCE.addNewFile(file).setTransactionState(state, null);
		}
	}

	/** Clears through the asking dialog: the toast counts, the files go in the background. */
	private void clear(final Dialog storage, final int button, final int count, final TransactionState... states) {
		click(storage, button, 1);
		// OK in the newest dialog, the confirmation, starts the clear.
		click(ShadowDialog.getLatestDialog(), OK, 1);
		assertEquals(count + " " + start.getString(R.string.store_file_deleted), ShadowToast.getTextOfLatestToast());
		// Polls up to 5000 ms until every folder passed in is empty. Folders of other states are
		// not checked.
		assertTrue(AndroidHost.runUntil(() -> {
			for (TransactionState state : states) {
				if (FolderDirectorys.getFolder(state).list().length > 0) {
					return false;
				}
			}
			return true;
		}, 5000));
	}

	/**
	 * Drains the looper after the click so work it posted has run, then returns the newest dialog.
	 */
	private Dialog open(final int row) {
		start.findViewById(row).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks the same view times times, then drains the looper once, so work posted by all the
	 * clicks runs before the caller checks anything.
	 */
	private static void click(final Dialog dialog, final int id, final int times) {
		for (int i = 0; i < times; i++) {
			dialog.findViewById(id).performClick();
		}
		idle();
	}

	private static String text(final Dialog dialog, final int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the tasks queued on the main looper, so UI updates posted by clicks and activity
	 * results are applied.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
