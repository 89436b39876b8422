/*
 * Tests the folder poll over a Bluetooth folder on the mocked external storage. setUp loads the
 * model, creates the folder, installs a new FolderPoll and points the settings at the folder.
 * AndroidHost.fire then runs the poll's alarm by hand. A .pgc file is taken in only when two polls
 * in a row see it with the same non-zero size. It then leaves the Bluetooth folder, enters the
 * model as NEW and is uploaded to the server when one runs. A file whose record cannot be stored
 * goes to FAILED_PERMANENTLY, and an empty folder setting stops the poll.
 */
package de.telvitix.dps.penclient.android.poll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.dps.penclient.AndroidHost;
import de.telvitix.dps.penclient.PenClientActionReceiver;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.model.TransactionState;
import stubs.penserver.PenServerStub;

/** J7: the folder poll takes the stable .pgc files of the Bluetooth folder in; they are uploaded. */
@RunWith(RobolectricTestRunner.class)
public class FolderPollTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private File btFolder;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(app);
		FolderDirectorys.createDirectories();
		// The tests read the model right after a poll, so it must finish loading first, within 10
		// s.
		PenClientModel.INSTANCE.checkLoad();
		assertTrue(AndroidHost.runUntil(PenClientModel.INSTANCE::isLoaded, 10000));
		btFolder = new File(Environment.getExternalStorageDirectory(), "bluetooth");
		btFolder.mkdirs();
		// a fresh process: the poll of an earlier test method is gone with its alarms
		PenClientActionReceiver.FOLDER_POLL = new FolderPoll();
		// Set after the new poll is installed, so the folder setting is in place for that poll.
		PenClientSettings.INSTANCE.setBluetoothFolderDirRoot(btFolder.getPath());
	}

	@Test
	public void stableFileIsTakenInAndUploaded() throws Exception {
		final File received = tmp.newFolder("server");
		// Started inside this test only, and the finally block stops it even when an assertion
		// fails.
		final PenServerStub server = new PenServerStub(received, new File("stubs/penserver/users.txt")).start(8085);
		try {
			final File pgc = write("stift.pgc", 300);
			// One poll alarm is scheduled. The first look only records the file, so it stays in
			// place.
			assertEquals(1, AndroidHost.fire(FolderPoll.class));
			assertTrue(pgc.exists());
			// The second look sees the same size, so the file is taken in and uploaded.
			AndroidHost.fire(FolderPoll.class);
			final File finished = FolderDirectorys.getFile(TransactionState.FINISHED, "stift.pgc");
			assertTrue(AndroidHost.runUntil(finished::exists, 10000));
			// A taken file no longer stays in the Bluetooth folder.
			assertFalse(pgc.exists());
			assertEquals(TransactionState.FINISHED, PenClientModel.INSTANCE.getFile("stift.pgc").getTransactionState());
			// The server received exactly the bytes kept in the FINISHED folder.
			assertArrayEquals(Files.readAllBytes(finished.toPath()),
					Files.readAllBytes(new File(received, "stift.pgc").toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void emptyAndGrowingFilesWaitAFailureGoesToFailedAndNoFolderStops() throws Exception {
		final File empty = write("leer.pgc", 0);
		final File growing = write("wachsend.pgc", 10);
		AndroidHost.fire(FolderPoll.class);
		// The file is rewritten with 20 bytes between polls, so its size changed since the last
		// look.
		write("wachsend.pgc", 20);
		AndroidHost.fire(FolderPoll.class);
		// A changed size means the file is not stable yet and is not taken.
		assertNull(PenClientModel.INSTANCE.getFile("wachsend.pgc"));
		AndroidHost.fire(FolderPoll.class);
		// The third poll sees 20 bytes again and takes the file. No server runs here, so it stays
		// NEW.
		assertEquals(TransactionState.NEW, PenClientModel.INSTANCE.getFile("wachsend.pgc").getTransactionState());
		// An empty file is never taken and stays where it is.
		assertTrue(empty.exists());
		assertNull(PenClientModel.INSTANCE.getFile("leer.pgc"));

		// the device refuses to store the record of this file, so it cannot be taken in
		ContextHandler.setContext(new ContextWrapper(app) {
			@Override
			public SharedPreferences getSharedPreferences(final String name, final int mode) {
				if (name.endsWith("kaputt.pgc")) {
					throw new IllegalStateException("Speicher voll");
				}
				return super.getSharedPreferences(name, mode);
			}
		});
		final File broken = write("kaputt.pgc", 5);
		AndroidHost.fire(FolderPoll.class);
		// The first poll notes the size and the second tries to take the file in, which fails.
		AndroidHost.fire(FolderPoll.class);
		// The failed file also leaves the Bluetooth folder and lands in FAILED_PERMANENTLY.
		assertFalse(broken.exists());
		assertTrue(FolderDirectorys.getFile(TransactionState.FAILED_PERMANENTLY, "kaputt.pgc").exists());
		// The failure vibrates for 1000 ms.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// With no folder configured, the next poll stops itself.
		PenClientSettings.INSTANCE.setBluetoothFolderDirRoot("");
		AndroidHost.fire(FolderPoll.class);
		assertFalse(PenClientActionReceiver.FOLDER_POLL.isRunning());
	}

	/**
	 * FileOutputStream truncates, so writing an existing name again leaves it with exactly size
	 * zero bytes.
	 */
	private File write(final String name, final int size) throws Exception {
		final File file = new File(btFolder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}
}
