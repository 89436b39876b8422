/*
 * Sets up what every GPS test shares. The JVM default time zone is swapped for one in which now is
 * midday, and the original zone is restored afterwards. External storage is marked mounted and
 * ContextHandler gets the application context. The server is started on port 8085 with a temporary
 * folder and the users file. Subclasses call start to build StartView and then use await,
 * awaitView, awaitTitle, text and click, which all work on the latest Robolectric dialog.
 */
package de.telvitix.dps.penclient.android.gps;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Predicate;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.dps.penclient.AndroidHost;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.view.StartView;
import stubs.penserver.PenServerStub;

/**
 * What the GPS tests share: the pen server stand-in on the port the app's URLs name (8085), a
 * time zone in which it is midday now (so a time window around now never crosses midnight), the
 * running StartView and the dialogs it shows.
 */
public abstract class GpsTestBase {

	/**
	 * One hour in milliseconds.
	 */
	static final long HOUR = 3600000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	PenServerStub server;
	StartView activity;
	private TimeZone zone;

	@Before
	public void startHost() throws IOException {
		zone = TimeZone.getDefault();
		// The offset is 12 h minus the milliseconds since UTC midnight, so local time is now
		// 12:00. For example, at 09:30 UTC, 34,200,000 ms have passed and the offset is 43,200,000
		// − 34,200,000 = 9,000,000 ms (2.5 h). The offset always lies between −12 h and +12 h.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - System.currentTimeMillis() % (24 * HOUR)), "Midday"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(RuntimeEnvironment.getApplication());
		PenClientSettings.INSTANCE.setGuideSettings(false);
		server = new PenServerStub(folder.newFolder(), new File("stubs/penserver/users.txt")).start(8085);
	}

	@After
	public void stopHost() {
		// If the server failed to start, server is still null, and this method runs anyway after
		// the test.
		if (server != null) {
			server.stop();
		}
		// Puts back the zone found before the test, so later tests see the JVM's own zone.
		TimeZone.setDefault(zone);
	}

	void start() {
		activity = Robolectric.buildActivity(StartView.class).setup().get();
	}

	/** Runs the host until the latest dialog shows and passes the check; returns it. */
	static Dialog await(final Predicate<Dialog> check) {
		// Only the most recent dialog counts. An older dialog still showing underneath never
		// satisfies the check. The wait gives up after 15 s.
		assertTrue("no such dialog", AndroidHost.runUntil(() -> {
			final Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && check.test(dialog);
		}, 15000));
		// Fetched again after the wait, which gives the dialog that passed unless a newer one
		// appeared in between.
		return ShadowDialog.getLatestDialog();
	}

	/** The latest dialog, once it has a view with this id. */
	static Dialog awaitView(final int id) {
		return await(dialog -> dialog.findViewById(id) != null);
	}

	/** The latest dialog, once it is a popup with this title. */
	static Dialog awaitTitle(final String title) {
		return await(dialog -> title.equals(text(dialog, R.id.title)));
	}

	static String text(final Dialog dialog, final int id) {
		final View view = dialog.findViewById(id);
		// Null when the view is missing or not a TextView, so callers can compare with equals
		// without a cast failure.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	static void click(final Dialog dialog, final int id) {
		dialog.findViewById(id).performClick();
		// One host step after the click lets the dialog's reaction take effect before the caller
		// looks.
		AndroidHost.step(false);
	}
}
