/*
 * Sends OBEX sessions from DigitalPen into the app started by PenTestApp and checks the bytes the
 * app answers with, where the received file ends up and which dialogs it shows. The app answers on
 * its own thread and stores the file only after the connection closes, so the tests wait.
 * waitForModel polls the model, and assertError drains the main looper before reading the latest
 * alert. A failed or unfinished push must leave both the NEW folder and the model empty.
 */
package de.telvitix.dps.penclient.android.bluetooth.obex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.telvitix.base.android.utils.bluetooth.obex.BluetoothObexSocketListener;
import de.telvitix.dps.penclient.PenTestApp;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.TransactionState;
import stubs.pen.DigitalPen;

/** J3: the pen's OBEX push reaches the app's listener and becomes a pending PGC file. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAnotoObexTest {

	@Test
	public void pushedFileLandsInPendingFolderWithProgressDialog() throws Exception {
		PenTestApp.start(false);
		final byte[] data = PenTestApp.pgc(1500, 1);

		final List<byte[]> answers = DigitalPen.push("stift.pgc", data);

		// CONNECT: success with twice the pen's packet length; CONTINUE per PUT; SUCCESS at the end
		assertArrayEquals(new byte[] { (byte) 0xA0, 0, 7, 0x10, 0, 2, 0 }, answers.get(0));
		// answers.get(1) is the reply to the first PUT, the second-to-last is the reply to the
		// final PUT, and the last belongs to the disconnect.
		assertEquals((byte) 0x90, answers.get(1)[0]);
		assertEquals((byte) 0xA0, answers.get(answers.size() - 2)[0]);
		waitForModel("stift.pgc");
		assertEquals(TransactionState.NEW, PenClientModel.INSTANCE.getFile("stift.pgc").getTransactionState());
		assertArrayEquals(data, Files.readAllBytes(FolderDirectorys.getFile(TransactionState.NEW, "stift.pgc").toPath()));
		ProgressDialog progress = null;
		// The last ProgressDialog among all dialogs shown is the transfer's, and by now it has
		// been closed again.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				progress = (ProgressDialog) dialog;
			}
		}
		assertEquals("Datenübertragung", shadowOf(progress).getTitle());
		assertFalse(progress.isShowing());
	}

	/** A push without a name, or without data, ends in the error dialog and nothing is kept. */
	@Test
	public void pushWithoutNameOrDataShowsErrorAndKeepsNothing() throws Exception {
		PenTestApp.start(false);

		// The first session's only PUT is final and has no name. In the second session, both PUTs
		// leave out the data.
		DigitalPen.send(DigitalPen.connect(), DigitalPen.put(true, null, PenTestApp.pgc(100, 2)), DigitalPen.disconnect());
		assertError("Ein ungültiger PGC-Filename wurde empfangen.");
		DigitalPen.send(DigitalPen.connect(), DigitalPen.put(false, "leer.pgc", null),
				DigitalPen.put(true, null, null), DigitalPen.disconnect());
		assertError("Ein ungültiges PGC ohne Daten wurde empfangen.");
		// a pen that stops sending before PUT_FINAL: nothing of the part it sent is kept
		DigitalPen.send(DigitalPen.connect(), DigitalPen.put(false, "halb.pgc", PenTestApp.pgc(100, 3)));
		// Five seconds is longer than the app's four-second wait for more data, so by now it has
		// given up on the transfer.
		Thread.sleep(5000);
		assertError("Die Übertragung vom Digital Pen wurde unterbrochen.");

		assertEquals(0, FolderDirectorys.getFolder(TransactionState.NEW).list().length);
		assertTrue(PenClientModel.INSTANCE.getFiles(TransactionState.NEW).isEmpty());
		assertNull(PenClientModel.INSTANCE.getFile("leer.pgc"));
		assertNull(PenClientModel.INSTANCE.getFile("halb.pgc"));
		// an error without a text is shown as an error too
		BluetoothAnotoObex.INSTANCE.throwException(null, new Exception("ohne Text"));
		assertError("ohne Text");
	}

	/**
	 * A PUT with only the name is taken, each package is answered once all of it came (not after
	 * the four seconds the app waits for more), and a pen's max length of 32768 gets 0xFFFF back.
	 */
	@Test
	public void packagesAreAnsweredByTheirOwnLength() throws Exception {
		PenTestApp.start(false);
		final byte[] data = PenTestApp.pgc(300, 4);

		final long start = System.currentTimeMillis();
		final List<byte[]> answers = DigitalPen.send(DigitalPen.connect(), DigitalPen.put(false, "kopf.pgc", null),
				DigitalPen.put(true, null, data), DigitalPen.disconnect());
		// Under 3.5 seconds for the whole session shows that no package waited out the four-second
		// wait.
		assertTrue(System.currentTimeMillis() - start < 3500);
		assertEquals((byte) 0x90, answers.get(1)[0]);
		assertEquals((byte) 0xA0, answers.get(2)[0]);
		waitForModel("kopf.pgc");
		assertArrayEquals(data, Files.readAllBytes(FolderDirectorys.getFile(TransactionState.NEW, "kopf.pgc").toPath()));

		assertArrayEquals(new byte[] { (byte) 0xA0, 0, 7, 0x10, 0, (byte) 0xFF, (byte) 0xFF },
				DigitalPen.send(new byte[] { (byte) 0x80, 0, 7, 0x10, 0, (byte) 0x80, 0 }).get(0));
	}

	/** The listener's thread ends with its service and listens no more. */
	@Test
	public void destroyedServiceStopsListening() throws Exception {
		PenTestApp.start(false);
		final BluetoothAnotoObexSocketListener service = BluetoothAnotoObex.INSTANCE.getSocketListener();
		// serverThread is private in BluetoothObexSocketListener, so reflection reads it to watch
		// the thread itself.
		final Field field = BluetoothObexSocketListener.class.getDeclaredField("serverThread");
		field.setAccessible(true);
		final Thread thread = (Thread) field.get(service);
		assertTrue(thread.isAlive());

		service.onDestroy();
		// join returns after 10 seconds at most, so a thread that is still alive fails the test
		// instead of hanging it.
		thread.join(10000);
		assertFalse(thread.isAlive());
	}

	private static void assertError(final String message) {
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Fehler", shadowOf(alert).getTitle());
		assertTrue(shadowOf(alert).getMessage().toString().contains(message));
		// Dismissed so that the next call checks a new alert rather than this one still showing.
		alert.dismiss();
	}

	/** The app stores the file after it closed the connection. */
	private static void waitForModel(final String name) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 seconds, then idles the looper so main-thread
		// work from storing the file runs. It never fails by itself; the assertions after it do.
		for (int i = 0; i < 250 && PenClientModel.INSTANCE.getFile(name) == null; i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
