package de.telvitix.dps.penclient.android.view;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.view.tabs.AllStatesTab;
import de.telvitix.dps.penclient.android.view.tabs.FailTab;
import de.telvitix.dps.penclient.android.view.tabs.FinishTab;

/** J1: the launcher activity opens with the four main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartViewTest {

	@Test
	public void startShowsTheFourMainTabs() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(RuntimeEnvironment.getApplication());
		PenClientSettings.INSTANCE.setGuideSettings(false);

		Robolectric.buildActivity(StartView.class).setup();

		assertEquals(4, TabView.mActionBar.getTabCount());
		final Class<?>[] tabs = { AllStatesTab.class, FinishTab.class, FailTab.class, SettingsTab.class };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(tabs[i], TabView.mTabsAdapter.getItem(i).getClass());
		}
	}
}
