package de.telvitix.dps.penclient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.app.Dialog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.telvitix.dps.penclient.android.view.StartView;
import de.telvitix.dps.penclient.android.view.TabView;

/**
 * The app's start command, no test: Robolectric is the host. It creates the application and the
 * launcher activity StartView from the manifest, runs the host's part for -Drun.seconds seconds,
 * prints what the screen shows and saves target/penclient-screen.png.
 * Run: mvn -B test -Dtest=PenClientLauncher -Drun.seconds=20
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenClientLauncher {

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final StartView activity = Robolectric.buildActivity(StartView.class).setup().get();
		final long seconds = Long.getLong("run.seconds", 20);
		AndroidHost.runUntil(() -> false, seconds * 1000);

		final StringBuilder screen = new StringBuilder("=== PenClient screen ===\nTabs:");
		for (int i = 0; i < TabView.mActionBar.getTabCount(); i++) {
			final CharSequence text = TabView.mActionBar.getTabAt(i).getText();
			screen.append(i == TabView.mActionBar.getSelectedNavigationIndex() ? " [*" : " [")
					.append(text == null ? TabView.mTabsAdapter.getItem(i).getClass().getSimpleName() : text)
					.append(']');
		}
		screen.append("\nScreen:\n");
		print(activity.getWindow().getDecorView(), screen);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("Dialog:\n");
			print(dialog.getWindow().getDecorView(), screen);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.println(screen);

		final View root = activity.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		final File png = new File("target/penclient-screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Appends the texts of the text views shown on the screen, one a line. */
	private static void print(final View view, final StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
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
