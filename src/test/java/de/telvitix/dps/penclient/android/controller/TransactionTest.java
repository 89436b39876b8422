/*
 * Tests the upload transaction end to end under Robolectric. Each test hands a file to Transaction
 * as the Bluetooth listener would, then moves the host clock past the transaction delay with
 * after. It then checks the file's state in the model, the state folder that holds the file, the
 * bytes the server stored, the list rows, the state notification and the vibration. PenClientModel
 * and PenClientSettings are singletons shared by every step of a test, so the order is fixed:
 * start, settings, received, after, then the checks. The test that needs the server down passes
 * false to PenTestApp.start and calls serverUp later.
 */
package de.telvitix.dps.penclient.android.controller;

import static de.telvitix.dps.penclient.PenTestApp.after;
import static de.telvitix.dps.penclient.PenTestApp.await;
import static de.telvitix.dps.penclient.PenTestApp.pgc;
import static de.telvitix.dps.penclient.PenTestApp.stored;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import de.telvitix.dps.penclient.AndroidHost;
import de.telvitix.dps.penclient.PenTestApp;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.model.TransactionFile;
import de.telvitix.dps.penclient.android.model.TransactionState;
import de.telvitix.dps.penclient.android.view.StartView;

/** J4: the scheduled transaction uploads a received file to the pen server. */
@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

	/**
	 * The default transaction delay as a Duration, so after(NOW) moves the clock just far enough
	 * for the transaction scheduled by received to run.
	 */
	private static final Duration NOW = Duration.ofMillis(Transaction.DEFAULT_TRANSACTION_DELAY);

	@After
	public void stopServer() {
		// Runs after every test, failed ones too, so a server brought up by start(true) or
		// serverUp never carries over into the next test.
		PenTestApp.serverDown();
	}

	@Test
	public void uploadMovesFileToFinishedAndShowsIt() throws Exception {
		final StartView activity = PenTestApp.start(true);
		final byte[] data = pgc(3000, 3);
		received("a.pgc", data);
		// Before the delay has passed the file is only pending, so the notification text is the
		// pending count: "1 " followed by the pending string.
		assertEquals("1 " + string(R.string.notif_pending), notification(Notification.EXTRA_TEXT));

		after(NOW);

		// The predicate accepts any file, so reaching FINISHED is checked by the assertion rather
		// than by the wait.
		assertEquals(TransactionState.FINISHED, await("a.pgc", f -> true).getTransactionState());
		// Each state has its own folder, and a finished upload moves the file out of NEW into
		// FINISHED.
		assertTrue(FolderDirectorys.getFile(TransactionState.FINISHED, "a.pgc").exists());
		assertFalse(FolderDirectorys.getFile(TransactionState.NEW, "a.pgc").exists());
		// The server must have stored exactly the bytes that were handed in.
		assertArrayEquals(data, stored("a.pgc"));
		// Both pager pages (0 and 1) must list the file. Their fragments are found by the
		// "android:switcher:<pager id>:<position>" tag that FragmentPagerAdapter gives its pages.
		for (int tab = 0; tab < 2; tab++) {
			final ListView list = (ListView) activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.mainPager + ":" + tab).getView()
					.findViewById(R.id.transaktion);
			// The lists refresh asynchronously, so the host runs for up to 5000 ms until the
			// single row ends with the finished status between bars.
			assertTrue(AndroidHost.runUntil(() -> PenTestApp.rows(list).size() == 1
					&& PenTestApp.rows(list).get(0).endsWith("|Status: " + string(R.string.pgc_state_finished) + "|"), 5000));
		}
		// Once nothing is pending, the state notification is back to "running" with the OK text.
		assertEquals(string(R.string.notif_client_running), notification(Notification.EXTRA_TITLE));
		assertEquals(string(R.string.notif_client_ok), notification(Notification.EXTRA_TEXT));

		// the same name again: the model keeps its file and no transaction starts
		received("a.pgc", pgc(10, 5));
		after(NOW);
		assertEquals(TransactionState.FINISHED, PenClientModel.INSTANCE.getFile("a.pgc").getTransactionState());
		// The stored bytes are still the first payload, so the second, different payload never
		// reached the server.
		assertArrayEquals(data, stored("a.pgc"));
	}

	@Test
	public void permanentAnswerFailsPermanentlyWithServerMessage() throws Exception {
		PenTestApp.start(true);
		// The name lacks the .pgc extension, which the server answers with a permanent refusal.
		received("notiz.txt", pgc(10, 4));

		after(NOW);

		final TransactionFile file = await("notiz.txt", f -> f.getTransactionState() == TransactionState.FAILED_PERMANENTLY);
		// The server's refusal text is kept unchanged as the file's message.
		assertEquals("The file name 'notiz.txt' is no .pgc file name", file.getMsg());
		assertTrue(FolderDirectorys.getFile(TransactionState.FAILED_PERMANENTLY, "notiz.txt").exists());
		// A null from stored means the server kept nothing under this name.
		assertNull(stored("notiz.txt"));
	}

	@Test
	public void serverDownFailsTemporarilyAndRetriesAfterSendingInterval() throws Exception {
		PenTestApp.start(false);
		// With an interval of 1 the retry falls between 50 s and 60 s after the first failure.
		// That is why the state is still FAILED_TEMPORARY after 50 s and FINISHED after 10 s more.
		PenClientSettings.INSTANCE.setSendingInterval(1);
		final byte[] data = pgc(500, 5);
		received("b.pgc", data);

		after(NOW);
		assertEquals(TransactionState.FAILED_TEMPORARY, PenClientModel.INSTANCE.getFile("b.pgc").getTransactionState());
		assertTrue(FolderDirectorys.getFile(TransactionState.FAILED_TEMPORARY, "b.pgc").exists());
		// The server comes up only after the first attempt has failed, so only the retry can
		// deliver the file.
		PenTestApp.serverUp();
		after(Duration.ofSeconds(50));
		assertEquals(TransactionState.FAILED_TEMPORARY, PenClientModel.INSTANCE.getFile("b.pgc").getTransactionState());
		after(Duration.ofSeconds(10));

		assertEquals(TransactionState.FINISHED, await("b.pgc", f -> true).getTransactionState());
		assertArrayEquals(data, stored("b.pgc"));
	}

	/** Vibration at the first failure and at the retry: each failure, once, never. */
	@Test
	public void vibrationOptionDecidesTheVibration() throws Exception {
		PenTestApp.start(false);
		PenClientSettings.INSTANCE.setSendingInterval(1);
		// Each row holds the option, then the expected vibration in ms at the first failure, then
		// at the retry. For example, VIBRATE_ONCE gives 1000 and then 0.
		final int[][] options = { { Transaction.VIBRATE_ALLWAYS, 1000, 1000 }, { Transaction.VIBRATE_ONCE, 1000, 0 },
				{ Transaction.VIBRATE_NEVER, 0, 0 } };
		final ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));
		for (int[] option : options) {
			PenClientSettings.INSTANCE.setVibrationOption(option[0]);
			// A distinct name per option keeps each round's file apart from the files of earlier
			// rounds.
			final String name = "v" + option[0] + ".pgc";
			received(name, pgc(10, 6));
			// Resetting before each phase makes getMilliseconds count only that phase's vibration.
			ShadowVibrator.reset();
			after(NOW);
			assertEquals(name, option[1], vibrator.getMilliseconds());
			ShadowVibrator.reset();
			// One minute covers the retry at sending interval 1. The server is still down, so the
			// retry fails too.
			after(Duration.ofMinutes(1));
			assertEquals(name, option[2], vibrator.getMilliseconds());
			// Removing the file stops its further retries, which would otherwise vibrate into the
			// next option's counts.
			PenClientModel.INSTANCE.remove(PenClientModel.INSTANCE.getFile(name));
		}
	}

	/** With caching on, finished files beyond the record count are removed, oldest first. */
	@Test
	public void cacheLimitRemovesOldestFinishedFile() throws Exception {
		PenTestApp.start(true);
		// Caching is on with a record count of 2, so a third finished file exceeds the limit.
		PenClientSettings.INSTANCE.setCachingSettings(true, 2);
		// The names are in reverse alphabetical order, so "oldest" follows finishing order rather
		// than name order.
		for (String name : new String[] { "c.pgc", "b.pgc", "a.pgc" }) {
			received(name, pgc(10, 7));
			after(NOW);
			// Each file must finish before the next arrives, which makes the finishing order c, b,
			// a.
			await(name, f -> f.getTransactionState() == TransactionState.FINISHED);
		}

		// Trimming may lag behind the last upload. The result of the wait is not asserted, so the
		// checks below decide.
		AndroidHost.runUntil(() -> PenClientModel.INSTANCE.getFiles(TransactionState.FINISHED).size() == 2, 5000);
		// c.pgc finished first, so it is gone both from the model and from the FINISHED folder.
		assertNull(PenClientModel.INSTANCE.getFile("c.pgc"));
		assertFalse(FolderDirectorys.getFile(TransactionState.FINISHED, "c.pgc").exists());
		assertNotNull(PenClientModel.INSTANCE.getFile("b.pgc"));
		assertNotNull(PenClientModel.INSTANCE.getFile("a.pgc"));
	}

	/** The file as the Bluetooth listener hands it on after a complete push. */
	private static void received(final String name, final byte[] data) throws Exception {
		// fileTransferDone completes the push, after which the test's after(NOW) lets the
		// scheduled transaction run.
		Transaction.startNewTransaction(name, data).fileTransferDone();
	}

	private static String notification(final String key) {
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads one extra of the state notification posted under ID_NOTIFY_STATE. String.valueOf
		// turns a missing extra into "null" instead of throwing.
		return String.valueOf(shadowOf(manager).getNotification(PenClientModel.ID_NOTIFY_STATE).extras.getCharSequence(key));
	}

	private static String string(final int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
