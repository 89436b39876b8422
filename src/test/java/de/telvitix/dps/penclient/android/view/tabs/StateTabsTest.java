package de.telvitix.dps.penclient.android.view.tabs;

import static de.telvitix.dps.penclient.PenTestApp.after;
import static de.telvitix.dps.penclient.PenTestApp.await;
import static de.telvitix.dps.penclient.PenTestApp.dialog;
import static de.telvitix.dps.penclient.PenTestApp.pgc;
import static de.telvitix.dps.penclient.PenTestApp.rows;
import static de.telvitix.dps.penclient.PenTestApp.stored;
import static de.telvitix.dps.penclient.PenTestApp.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.telvitix.base.android.utils.date.DateUtils;
import de.telvitix.dps.penclient.AndroidHost;
import de.telvitix.dps.penclient.PenTestApp;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.Transaction;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.TransactionFile;
import de.telvitix.dps.penclient.android.model.TransactionState;
import de.telvitix.dps.penclient.android.view.StartView;
import de.telvitix.dps.penclient.android.view.TabView;
import de.telvitix.dps.penclient.android.view.list.entry.TransactionListFileEntry;

/** J5: the state lists, their rows and the row menu; J1's offer to resend unsent files. */
@RunWith(RobolectricTestRunner.class)
public class StateTabsTest {

	/**
	 * One default transaction delay, handed to after() after every started transaction and after
	 * every resend.
	 */
	private static final Duration NOW = Duration.ofMillis(Transaction.DEFAULT_TRANSACTION_DELAY);

	@After
	public void stopServer() {
		// Runs after each test because the first test brings the server up with serverUp().
		PenTestApp.serverDown();
	}

	@Test
	public void rowsFollowStatesAndTheirMenuDeletesResendsAndShowsDetails() throws Exception {
		final StartView activity = PenTestApp.start(false);
		final byte[] data = pgc(700, 8);
		// The server comes up only before the fourth name, so a, b and c are started while it is
		// down and a.pgc is expected to end FAILED_TEMPORARY. notiz.txt reaches the server, and
		// the server's refusal of the name is expected to make it FAILED_PERMANENTLY.
		for (String name : new String[] { "a.pgc", "b.pgc", "c.pgc", "notiz.txt" }) {
			if (name.equals("notiz.txt")) {
				PenTestApp.serverUp();
			}
			Transaction.startNewTransaction(name, data).fileTransferDone();
			after(NOW);
		}
		final TransactionFile a = await("a.pgc", f -> f.getTransactionState() == TransactionState.FAILED_TEMPORARY);
		final TransactionFile failed = await("notiz.txt", f -> f.getTransactionState() == TransactionState.FAILED_PERMANENTLY);
		// Selecting tab 2 and draining the main looper lets the pager build that tab's fragment
		// before list(activity, 2) looks it up.
		TabView.mainPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView all = list(activity, 0);
		final ListView fail = list(activity, 2);
		// The row text as rows() gives it: date, then status, each ending in '|'. It is kept to
		// check later that the row is gone.
		final String failedRow = DateUtils.formattetDateD_M_Y_H_M_S(failed.getFileChangedDate())
				+ "|Status: Endgültig fehlgeschlagen|";
		assertTrue(AndroidHost.runUntil(() -> rows(all).size() == 4 && rows(all).contains(failedRow) && rows(all).contains(
				DateUtils.formattetDateD_M_Y_H_M_S(a.getFileChangedDate()) + "|Status: Vorübergehend fehlgeschlagen|"), 5000));
		// A temporary failure gets the warning delete icon, a permanent one the plain icon.
		assertEquals(R.drawable.delete_warning, entry(all, "a.pgc").getDrawable());
		assertEquals(R.drawable.delete, entry(all, "notiz.txt").getDrawable());

		// tap, details: the failed file with the server's message
		tap(all, "notiz.txt", 2);
		String details = texts(dialog().getWindow().getDecorView());
		assertTrue(details, details.contains("Status: Endgültig fehlgeschlagen|Fehlerbeschreibung|"
				+ "The file name 'notiz.txt' is no .pgc file name|"));
		dialog().dismiss();

		// tap, resend: the oldest failed file is sent and leaves the failed list
		tap(all, "a.pgc", 1);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_resend_info), ShadowToast.getTextOfLatestToast());
		after(NOW);
		assertArrayEquals(data, stored("a.pgc"));
		assertEquals(TransactionState.FINISHED, a.getTransactionState());
		// The failed list (tab 2) still holds b, c and notiz.txt, and no row there may show the
		// finished state.
		assertTrue(AndroidHost.runUntil(() -> rows(fail).size() == 3 && !String.join("", rows(fail)).contains("Fertig"), 5000));

		// long press: details of the finished file, without an error part; consumed, so no tap follows
		assertTrue(all.getOnItemLongClickListener().onItemLongClick(all, null, row(all, "a.pgc"), 0));
		details = texts(dialog().getWindow().getDecorView());
		// The path line names the FINISHED folder, so a.pgc is expected to have moved there on
		// success.
		assertTrue(details, details.contains("Dateiname: \na.pgc|Pfad: \n" + FolderDirectorys.getFolderName(TransactionState.FINISHED)));
		assertTrue(details, details.contains("Status: Fertig|"));
		assertFalse(details, details.contains("Fehlerbeschreibung"));
		dialog().dismiss();

		// tap, delete: the failed file is gone from the folder, the model and the lists
		tap(all, "notiz.txt", 0);
		assertNull(PenClientModel.INSTANCE.getFile("notiz.txt"));
		assertFalse(failed.getFile().exists());
		assertTrue(AndroidHost.runUntil(() -> rows(all).size() == 3 && !rows(all).contains(failedRow) && rows(fail).size() == 2, 5000));
	}

	@Test
	public void startOffersToResendUnsentFilesAndYesSendsAll() throws Exception {
		// files left by an earlier run: two new, one failed temporarily
		for (TransactionState state : TransactionState.values()) {
			// Files.write fails when the parent folder is missing, so every state folder is made
			// first.
			FolderDirectorys.getFolder(state).mkdirs();
		}
		final String[] names = { "x.pgc", "y.pgc", "z.pgc" };
		Files.write(FolderDirectorys.getFile(TransactionState.NEW, names[0]).toPath(), pgc(100, 10));
		Files.write(FolderDirectorys.getFile(TransactionState.NEW, names[1]).toPath(), pgc(200, 11));
		Files.write(FolderDirectorys.getFile(TransactionState.FAILED_TEMPORARY, names[2]).toPath(), pgc(300, 12));
		PenTestApp.start(true);

		final String offer = texts(dialog().getWindow().getDecorView());
		assertTrue(offer, offer.contains(RuntimeEnvironment.getApplication().getString(R.string.transaction_resend)));
		// Accepting the offer shows a toast with the count. Here it is 3, because NEW and
		// FAILED_TEMPORARY files are counted together.
		dialog().findViewById(de.telvitix.base.android.R.id.positiveButton).performClick();
		assertEquals("3 " + RuntimeEnvironment.getApplication().getString(R.string.transaction_resend_files),
				ShadowToast.getTextOfLatestToast());
		after(NOW);

		for (String name : names) {
			// f -> true takes the file in any state so that the assertion, with the name as its
			// message, reports the wrong state instead of a timeout.
			assertEquals(name, TransactionState.FINISHED, await(name, f -> true).getTransactionState());
			assertTrue(name, stored(name) != null);
		}
		assertTrue(PenClientModel.INSTANCE.getFiles(TransactionState.NEW).isEmpty());
		assertTrue(PenClientModel.INSTANCE.getFiles(TransactionState.FAILED_TEMPORARY).isEmpty());
	}

	private static ListView list(final StartView activity, final int tab) {
		// FragmentPagerAdapter tags each page fragment "android:switcher:" plus pager id plus item
		// id, and the item id is the position here. This tag finds the tab's fragment, and then
		// its transaktion list.
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mainPager + ":" + tab).getView().findViewById(R.id.transaktion);
	}

	private static int row(final ListView list, final String name) {
		// A linear search over the adapter. A missing file fails the test with its name through
		// the AssertionError below.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TransactionListFileEntry) list.getItemAtPosition(i)).getGenericModel().getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static TransactionListFileEntry entry(final ListView list, final String name) {
		return (TransactionListFileEntry) list.getItemAtPosition(row(list, name));
	}

	/** Taps the file's row and picks the menu item (0 delete, 1 resend, 2 details, 3 cancel). */
	private static void tap(final ListView list, final String name, final int item) {
		final int row = row(list, name);
		// The row view is built fresh from the adapter. Position and id are both the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		final ListView menu = (ListView) dialog().findViewById(de.telvitix.base.android.R.id.itemListView);
		// The menu's order is checked first so that item indexes 0 to 3 keep their meaning:
		// delete, resend, details, cancel.
		assertEquals("Löschen|Erneut senden|Details anzeigen|Abbrechen|", texts(menu.getAdapter().getView(0, null, menu))
				+ texts(menu.getAdapter().getView(1, null, menu)) + texts(menu.getAdapter().getView(2, null, menu))
				+ texts(menu.getAdapter().getView(3, null, menu)));
		menu.performItemClick(null, item, item);
		// Drains the main looper so work the menu item posted has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
