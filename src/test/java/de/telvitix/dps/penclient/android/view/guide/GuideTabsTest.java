/*
 * Builds StartView with the guide setting on and walks the four-step guide pager. It checks that
 * cancel, next, back and finish move between steps or switch to the main tabs, and that the
 * pairing step's countdown stops when the activity is destroyed. startShowsGuide builds a fresh
 * activity and verifies the guide at step 0. page finds a step's fragment by the tag the pager
 * adapter gives it, and button reads a view from that page. Every step or tab check first drains
 * the main looper.
 */
package de.telvitix.dps.penclient.android.view.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.BluetoothController;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.view.SettingsTab;
import de.telvitix.dps.penclient.android.view.StartView;
import de.telvitix.dps.penclient.android.view.TabView;
import de.telvitix.dps.penclient.android.view.tabs.AllStatesTab;
import de.telvitix.dps.penclient.android.view.tabs.FailTab;
import de.telvitix.dps.penclient.android.view.tabs.FinishTab;

/** J2: with the guide setting on, the start shows the four guide tabs; back, next, cancel, finish. */
@RunWith(RobolectricTestRunner.class)
public class GuideTabsTest {

	/**
	 * Activity from the latest startShowsGuide call; page and button read from it.
	 */
	private StartView start;

	@Test
	public void guideTabsLeadThroughAndFinishingSwitchesTheGuideOff() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(RuntimeEnvironment.getApplication());
		final BluetoothDevice pen = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(pen).setName("Pen");
		// One paired, named pen that the pairing step must list.
		shadowOf(BluetoothController.getAdapter()).setBondedDevices(Collections.singleton(pen));
		PenClientSettings.INSTANCE.setGuideSettings(true);

		// cancel on the first step: main tabs, the guide stays on
		startShowsGuide();
		// On the first step the back button is labelled as cancel.
		assertEquals("Abbrechen", button(0, R.id.backButton).getText().toString());
		button(0, R.id.backButton).performClick();
		assertMainTabs();
		assertTrue(PenClientSettings.INSTANCE.getGuideSetting());

		// so the next start shows it again; next and back move, finish ends it
		startShowsGuide();
		button(0, R.id.nextButton).performClick();
		assertStep(1);
		((ToggleButton) page(1).findViewById(R.id.autostartToggle)).performClick();
		assertTrue(PenClientSettings.INSTANCE.getAutostartSetting());
		button(1, R.id.nextButton).performClick();
		assertStep(2);
		final ListView devices = (ListView) page(2).findViewById(R.id.bluetoothIconList);
		// Same name-and-address format as the settings tab's device list.
		assertEquals("Pen (00:11:22:33:44:55)", devices.getAdapter().getItem(0));
		// Back from step 2 returns to step 1, and next then moves forward again.
		button(2, R.id.backButton).performClick();
		assertStep(1);
		button(1, R.id.nextButton).performClick();
		button(2, R.id.nextButton).performClick();
		assertStep(3);
		// On the last step the next button carries the finished label.
		assertEquals(start.getString(R.string.pgc_state_finished), button(3, R.id.nextButton).getText().toString());
		button(3, R.id.nextButton).performClick();
		assertMainTabs();
		assertFalse(PenClientSettings.INSTANCE.getGuideSetting());
	}

	/** The visibility countdown of the pairing step ends with the step's views. */
	@Test
	public void visibilityCountdownStopsWithThePairingStep() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(RuntimeEnvironment.getApplication());
		PenClientSettings.INSTANCE.setGuideSettings(true);
		// The controller is kept so this test can drive the lifecycle to destroy.
		final ActivityController<StartView> controller = startShowsGuide();
		button(0, R.id.nextButton).performClick();
		button(1, R.id.nextButton).performClick();
		assertStep(2);
		((ToggleButton) page(2).findViewById(R.id.bluetoothVisibilityToggle)).performClick();
		final ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
		shadowOf(start).receiveResult(request.intent, 100, null);
		assertTrue(shadowOf(BluetoothPairTab.countDownTimer).hasStarted());

		// Destroying the activity must cancel the countdown, which hasStarted then reports as
		// false.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(BluetoothPairTab.countDownTimer).hasStarted());
	}

	/**
	 * Builds a new activity and checks the guide pager is visible, the main pager gone, the four
	 * guide tabs in order and step 0 selected. It returns the controller so a caller can drive the
	 * lifecycle.
	 */
	private ActivityController<StartView> startShowsGuide() {
		final ActivityController<StartView> controller = Robolectric.buildActivity(StartView.class).setup();
		start = controller.get();
		idle();
		assertEquals(View.VISIBLE, PenClientGuide.guidePager.getVisibility());
		assertEquals(View.GONE, TabView.mainPager.getVisibility());
		assertEquals(4, TabView.mActionBar.getTabCount());
		final Class<?>[] tabs = { WelcomeGuideTab.class, SettingGuideTab.class, BluetoothPairTab.class,
				FinishGuideTab.class };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(tabs[i], ((TabView.TabsAdapter) PenClientGuide.guidePager.getAdapter()).getItem(i).getClass());
		}
		assertStep(0);
		return controller;
	}

	/**
	 * A step counts as reached only when the action bar selection and the pager page agree.
	 */
	private void assertStep(final int step) {
		idle();
		assertEquals(step, TabView.mActionBar.getSelectedNavigationIndex());
		assertEquals(step, PenClientGuide.guidePager.getCurrentItem());
	}

	/**
	 * Guide pager hidden, main pager shown, and the four main tab classes in their fixed order.
	 */
	private void assertMainTabs() {
		idle();
		assertEquals(View.GONE, PenClientGuide.guidePager.getVisibility());
		assertEquals(View.VISIBLE, TabView.mainPager.getVisibility());
		assertEquals(4, TabView.mActionBar.getTabCount());
		final Class<?>[] tabs = { AllStatesTab.class, FinishTab.class, FailTab.class, SettingsTab.class };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(tabs[i], TabView.mTabsAdapter.getItem(i).getClass());
		}
	}

	/**
	 * The tag is built from the pager id and position. The fragment must already exist, otherwise
	 * getView is called on null and throws.
	 */
	private View page(final int step) {
		return start.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guideTabs + ":" + step)
				.getView();
	}

	private Button button(final int step, final int id) {
		return (Button) page(step).findViewById(id);
	}

	/**
	 * Runs the tasks queued on the main looper, so tab and page changes posted by clicks are
	 * applied.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
