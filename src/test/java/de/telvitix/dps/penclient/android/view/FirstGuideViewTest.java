/*
 * Tests the first-run guide, a chain of dialogs that always works on the latest Robolectric
 * dialog. setUp builds StartView with the guide setting off and switches it on afterwards, so the
 * last test step can show the guide turning it off. The first test walks all steps forward and
 * back, stores the check box choices, searches the storage and picks the Bluetooth folder, which
 * starts the folder poll. The second test follows the default path, which ends after the pen step,
 * and then checks the folder step's messages. The third checks that the pair button's wait can be
 * cancelled and ends once one more pen is bonded.
 */
package de.telvitix.dps.penclient.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.dps.penclient.AndroidHost;
import de.telvitix.dps.penclient.PenClientActionReceiver;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.BluetoothController;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.poll.FolderPoll;

/** J8: the first-run dialog guide, started from the options menu, sets the Bluetooth folder. */
@RunWith(RobolectricTestRunner.class)
public class FirstGuideViewTest {

	/**
	 * The guide's dialogs use the base library's positive and negative buttons for next and back.
	 */
	private static final int NEXT = de.telvitix.base.android.R.id.positiveButton;
	private static final int BACK = de.telvitix.base.android.R.id.negativeButton;
	private static final int TITLE = de.telvitix.base.android.R.id.title;

	private StartView activity;
	private File storage;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(RuntimeEnvironment.getApplication());
		PenClientSettings.INSTANCE.setGuideSettings(false);
		// A new poll per test, so isRunning reflects only what this test did.
		PenClientActionReceiver.FOLDER_POLL = new FolderPoll();
		storage = Environment.getExternalStorageDirectory();
		activity = Robolectric.buildActivity(StartView.class).setup().get();
		// Switched on only after StartView is built. The final assertion checks that the guide
		// turns it off.
		PenClientSettings.INSTANCE.setGuideSettings(true);
	}

	@Test
	public void guideStepsSaveChoicesAndThePickedFolderIsPolled() throws Exception {
		// The upper-case .PGC extension still marks this folder as a Bluetooth folder candidate.
		final File bluetooth = fileIn("bluetooth/stift.PGC").getParentFile();
		final File dcim = fileIn("DCIM/neu/x.pgc").getParentFile();
		// A .pgc file inside the app's own pending folder, which must not show up among the search
		// results.
		fileIn(FolderDirectorys.FOLDER_PATH + "/pgc.pending/eigen.pgc");
		// A folder holding no .pgc file, which must not show up either.
		fileIn("Download/notiz.txt");

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_first_guide));
		assertStep(1);
		click(NEXT);
		// BACK returns to the previous step, and NEXT goes on again.
		assertStep(2);
		click(BACK);
		assertStep(1);
		click(NEXT);
		// app autostart off, Bluetooth autostart stays on; the hidden server box off leads on to
		// the upload and folder steps
		final ViewGroup boxes = (ViewGroup) latest().findViewById(R.id.viewLayout);
		// The first box switches app autostart off and the third switches the server box off. The
		// second box, Bluetooth autostart, is left on.
		boxes.getChildAt(0).performClick();
		boxes.getChildAt(2).performClick();
		click(NEXT);
		assertFalse(PenClientSettings.INSTANCE.getAutostartSetting());
		assertTrue(PenClientSettings.INSTANCE.getBluetoothAutostartSetting());
		assertFalse(PenClientSettings.INSTANCE.getBluetoohServerSettings());
		// Off the server path the steps run 3 to 8. The loop checks each step's BACK and NEXT, and
		// ends on step 8.
		final int[] steps = { 3, 4, 5, 6, 7, 8 };
		assertStep(3);
		for (int i = 1; i < steps.length; i++) {
			click(NEXT);
			assertStep(steps[i]);
			click(BACK);
			assertStep(steps[i - 1]);
			click(NEXT);
		}

		// step 8: search the storage, pick the Bluetooth folder
		final Dialog folderStep = latest();
		// The first child of the folder step's layout is the search button. It asks for
		// confirmation first.
		final View search = ((ViewGroup) folderStep.findViewById(R.id.viewLayout)).getChildAt(0);
		search.performClick();
		final Dialog warning = latest();
		click(NEXT);
		// the storage is searched off the UI thread: the click returns before the list shows
		assertTrue(latest() == warning);
		// The host runs until the result list replaces the warning, within 5 s.
		assertTrue(AndroidHost.runUntil(() -> latest() != warning, 5000));
		final ListView folders = (ListView) latest().findViewById(de.telvitix.base.android.R.id.itemListView);
		final HashSet<Object> found = new HashSet<Object>();
		// Index of the Bluetooth folder in the list. The set assertion below shows which folders
		// were found.
		int pick = -1;
		for (int i = 0; i < folders.getCount(); i++) {
			found.add(folders.getItemAtPosition(i));
			pick = bluetooth.getPath().equals(folders.getItemAtPosition(i)) ? i : pick;
		}
		// Exactly the two folders with .pgc files. The app's own folder and the folder with only a
		// text file are left out.
		assertEquals(new HashSet<Object>(Arrays.asList(bluetooth.getPath(), dcim.getPath())), found);
		// The item click passes a null view with the pick as both position and id.
		folders.performItemClick(null, pick, pick);
		assertEquals(bluetooth.getPath(), PenClientSettings.INSTANCE.getBluetoothFolderDirRoot());
		assertEquals("Bluetooth-Ordner: " + bluetooth.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(PenClientActionReceiver.FOLDER_POLL.isRunning());
		// Picking the folder starts the poll, and exactly one poll alarm is scheduled.
		assertEquals(1, AndroidHost.fire(FolderPoll.class));

		// a second search: the folder is already chosen
		search.performClick();
		searchDone();
		// The folder is already stored, so the second search answers with this message instead of
		// a list.
		assertEquals(activity.getString(R.string.bluetoothFolderIsConfig),
				text(de.telvitix.base.android.R.id.message));
		// NEXT is clicked on the folder step itself, because the latest dialog is now the message
		// popup.
		folderStep.findViewById(NEXT).performClick();
		assertEquals(activity.getString(R.string.guide_pgc_setup_finished_title), text(TITLE));
		click(NEXT);
		// The last NEXT ends the guide and switches its setting off.
		assertFalse(PenClientSettings.INSTANCE.getGuideSetting());
	}

	@Test
	public void serverPathEndsAfterThePenStepAndNoFolderGivesItsMessages() {
		final FirstGuideView guide = new FirstGuideView(activity);
		// The guide is shown directly with the default choices, the server box included.
		guide.guideView();
		for (int step = 1; step <= 5; step++) {
			assertStep(step);
			click(NEXT);
		}
		// With the server box on, the path ends after step 5 with the finished title.
		assertTrue(PenClientSettings.INSTANCE.getBluetoohServerSettings());
		assertTrue(PenClientSettings.INSTANCE.getAutostartSetting());
		assertEquals(activity.getString(R.string.guide_pgc_setup_finished_title), text(TITLE));

		// the folder step without a chosen folder, and a search finding no .pgc file
		guide.searchBleutoothFolderBuilder.show();
		click(NEXT);
		// NEXT without a chosen folder gives a warning.
		assertEquals(activity.getString(R.string.warning_info), text(TITLE));
		guide.searchBluetoothFolder();
		// No .pgc file was created in this test, so the search reports that no Bluetooth folder
		// was found.
		searchDone();
		assertEquals(activity.getString(R.string.bluetooth_no_bluetoothfolder_found), text(TITLE));
	}

	@Test
	public void pairButtonWaitsUntilOneMorePenIsPairedOrCancelled() {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_first_guide));
		for (int step = 1; step < 5; step++) {
			click(NEXT);
		}
		assertStep(5);
		final View pair = ((ViewGroup) latest().findViewById(R.id.viewLayout)).getChildAt(0);
		// The threads before the click are noted, so the ones the pair button starts can be told
		// apart afterwards.
		final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
		pair.performClick();
		final Set<Thread> newThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
		newThreads.removeAll(threadsBefore);
		final ProgressDialog cancelled = (ProgressDialog) latest();
		assertTrue(cancelled.isShowing());
		assertEquals(activity.getString(R.string.bluetooth_device_scanning), shadowOf(cancelled).getTitle());
		assertEquals(activity.getString(R.string.pair_new_pen), shadowOf(cancelled).getMessage());
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The main looper must idle for the dismiss to take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cancelled.isShowing());
		// the cancelled wait stops polling for a new pen
		assertTrue(AndroidHost.runUntil(() -> newThreads.stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().startsWith(BluetoothController.class.getName()))), 5000));

		pair.performClick();
		final Dialog waiting = latest();
		// The second click shows a new wait dialog rather than the cancelled one.
		assertTrue(waiting != cancelled && waiting.isShowing());
		final android.bluetooth.BluetoothDevice pen = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// Bonding one more device than before ends the wait and closes the dialog.
		shadowOf(BluetoothController.getAdapter()).setBondedDevices(Collections.singleton(pen));
		assertTrue(AndroidHost.runUntil(() -> !waiting.isShowing(), 5000));
	}

	/** The shown dialog is the guide's step, with the views of first_guide_view. */
	private void assertStep(final int step) {
		assertTrue(latest().isShowing());
		assertNotNull(latest().findViewById(R.id.guide_text));
		assertNotNull(latest().findViewById(R.id.viewLayout));
		// The expected label always ends with "von 4", whatever the step number.
		assertEquals("Schritt " + step + " von 4", text(R.id.guide_step));
	}

	/** Says yes to the search and waits for its result. */
	private static void searchDone() {
		final Dialog warning = latest();
		click(NEXT);
		// The confirmation is given on the warning, and the search runs off the UI thread. The
		// host runs until a different dialog is latest.
		assertTrue(AndroidHost.runUntil(() -> latest() != warning, 5000));
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private static String text(final int id) {
		// Throws if the view is missing or is not a TextView.
		return ((TextView) latest().findViewById(id)).getText().toString();
	}

	private static void click(final int button) {
		latest().findViewById(button).performClick();
	}

	private File fileIn(final String path) throws Exception {
		final File file = new File(storage, path);
		file.getParentFile().mkdirs();
		// createNewFile must really create the file, so a leftover from elsewhere fails the test.
		assertTrue(file.createNewFile());
		return file;
	}
}
