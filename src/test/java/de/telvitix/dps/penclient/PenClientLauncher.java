/*
 * Runs the whole app inside Robolectric for a set time and reports its screen both as text and as
 * a PNG. When files are given, it first presets the guide setting and Bluetooth, then pushes each
 * file and selects the second tab. AndroidHost then runs for run.seconds before the tabs, visible
 * texts, the latest dialog and toast are read and the decor view is drawn into a bitmap.
 */
package de.telvitix.dps.penclient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.view.StartView;
import de.telvitix.dps.penclient.android.view.TabView;
import stubs.pen.DigitalPen;

/**
 * The app's start command, no test: Robolectric is the host. It creates the application and the
 * launcher activity StartView from the manifest, runs the host's part for -Drun.seconds seconds,
 * prints what the screen shows and saves target/penclient-screen.png. With -Drun.pgc=a.pgc,b.pgc the
 * pen's stand-in pushes these files over Bluetooth after the start, and the finished tab is shown.
 * Run: mvn -B test -Dtest=PenClientLauncher -Drun.seconds=20 [-Drun.pgc=a.pgc,b.pgc]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenClientLauncher {

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Empty unless -Drun.pgc is given; an empty value skips both the setup before the activity
		// starts and the pushes after it.
		final String pgc = System.getProperty("run.pgc", "").trim();
		if (!pgc.isEmpty()) {
			// an app set up before (guide done) on a device with Bluetooth on, for the pen to send to
			ContextHandler.setContext(RuntimeEnvironment.getApplication());
			PenClientSettings.INSTANCE.setGuideSettings(false);
			Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		}
		final StartView activity = Robolectric.buildActivity(StartView.class).setup().get();
		final long seconds = Long.getLong("run.seconds", 20);
		if (!pgc.isEmpty()) {
			// One host round first, so the services requested during the start are created before
			// the files are pushed.
			AndroidHost.step(false);
			for (String path : pgc.split(",")) {
				final File file = new File(path.trim());
				// Each comma-separated path is trimmed, read whole and pushed under its bare file
				// name, one push per entry.
				DigitalPen.push(file.getName(), Files.readAllBytes(file.toPath()));
			}
			TabView.mActionBar.setSelectedNavigationItem(1);
		}
		// A condition that never holds makes runUntil run the host for the full time; its result
		// is ignored.
		AndroidHost.runUntil(() -> false, seconds * 1000);

		final StringBuilder screen = new StringBuilder("=== PenClient screen ===\nTabs:");
		for (int i = 0; i < TabView.mActionBar.getTabCount(); i++) {
			final CharSequence text = TabView.mActionBar.getTabAt(i).getText();
			// The selected tab is marked with [*. A tab without text is shown by the class name of
			// the adapter's item at that position.
			screen.append(i == TabView.mActionBar.getSelectedNavigationIndex() ? " [*" : " [")
					.append(text == null ? TabView.mTabsAdapter.getItem(i).getClass().getSimpleName() : text)
					.append(']');
		}
		screen.append("\nScreen:\n");
		print(activity.getWindow().getDecorView(), screen);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is printed, and only while it is showing.
		if (dialog != null && dialog.isShowing()) {
			screen.append("Dialog:\n");
			print(dialog.getWindow().getDecorView(), screen);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.println(screen);

		final View root = activity.getWindow().getDecorView();
		// Width and height are at least 1 because createBitmap rejects zero, the size of a decor
		// view that was never laid out.
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory of the run.
		final File png = new File("target/penclient-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Appends the texts of the text views shown on the screen, one a line. */
	private static void print(final View view, final StringBuilder out) {
		// A view that is not visible, or has no visible part on screen, is skipped together with
		// its whole subtree, so only what the screen shows is listed.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Empty texts are skipped. Texts appear depth-first in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
