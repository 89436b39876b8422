/*
 * Builds the launcher StartView under Robolectric and checks two things. First, it opens on the
 * four main tabs and creates a folder for every transaction state. Second, it and its tabs
 * unregister from the PenClientModel singleton when destroyed. The second test uses model() to
 * read and set the model's private fields by reflection. It forces the still-loading state and
 * compares listener counts before setup and after destroy.
 */
package de.telvitix.dps.penclient.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collection;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.dps.penclient.android.controller.ModelStateChangedEventListener;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientModel;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.model.TransactionState;
import de.telvitix.dps.penclient.android.view.tabs.AllStatesTab;
import de.telvitix.dps.penclient.android.view.tabs.FailTab;
import de.telvitix.dps.penclient.android.view.tabs.FinishTab;

/** J1: the launcher activity opens with the four main tabs and makes the state folders. */
@RunWith(RobolectricTestRunner.class)
public class StartViewTest {

	@Test
	public void startShowsTheFourMainTabs() {
		// Storage mounted, context registered and guide off, so setup shows the main tabs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(RuntimeEnvironment.getApplication());
		PenClientSettings.INSTANCE.setGuideSettings(false);
		// an app folder that is there already still gets its state folders
		assertTrue(FolderDirectorys.getAppFolder().mkdirs());

		Robolectric.buildActivity(StartView.class).setup();

		assertEquals(4, TabView.mActionBar.getTabCount());
		final Class<?>[] tabs = { AllStatesTab.class, FinishTab.class, FailTab.class, SettingsTab.class };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(tabs[i], TabView.mTabsAdapter.getItem(i).getClass());
		}
		// Every transaction state must have a directory, and the state's name is the failure
		// message.
		for (TransactionState state : TransactionState.values()) {
			assertTrue(state.toString(), FolderDirectorys.getFolder(state).isDirectory());
		}
	}

	/** A start screen destroyed while the model still loads leaves it, and so do its tabs. */
	@Test
	public void destroyedStartViewAndItsTabsLeaveTheModel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContextHandler.setContext(RuntimeEnvironment.getApplication());
		PenClientSettings.INSTANCE.setGuideSettings(false);
		// Forced to still-loading, so the activity has to register as a load listener, which the
		// assertions then check.
		model("loaded").setBoolean(PenClientModel.INSTANCE, false);
		model("loading").setBoolean(PenClientModel.INSTANCE, true);
		// The model's live listener collections; their sizes after destroy show what the activity
		// left registered.
		final Collection<?> loaded = (Collection<?>) model("modelLoadedListener").get(PenClientModel.INSTANCE);
		final Collection<?> changed = (Collection<?>) model("modelChangedListener").get(PenClientModel.INSTANCE);

		final int loadedBefore = loaded.size();
		final int changedBefore = changed.size();

		final ActivityController<StartView> start = Robolectric.buildActivity(StartView.class).setup();
		assertTrue(loaded.contains(start.get()));
		// Only growth is asserted, because the number of change listeners the tabs add is not
		// fixed here.
		assertTrue(changed.size() > changedBefore);
		// The full lifecycle through destroy must return both collections to their sizes before
		// setup.
		start.pause().stop().destroy();

		assertEquals(loadedBefore, loaded.size());
		assertEquals(changedBefore, changed.size());

		// listeners that leave while an event is raised do not stop it reaching the others
		final int[] calls = new int[1];
		// Two listeners remove themselves while handling the event. Both must still be called, so
		// a removal during dispatch must neither skip the next listener nor throw.
		for (int i = 0; i < 2; i++) {
			PenClientModel.INSTANCE.addModelChangedListener(new ModelStateChangedEventListener() {
				public void processModelChangedEvent(final TransactionState lastState, final TransactionState currentState) {
					calls[0]++;
					PenClientModel.INSTANCE.removeModelChangedListener(this);
				}
			});
		}
		PenClientModel.INSTANCE.raiseModelStateChangedEvent(null, TransactionState.NEW);
		assertEquals(2, calls[0]);
		assertEquals(changedBefore, changed.size());
	}

	/**
	 * Opens a private PenClientModel field by name for reading and writing, and throws if no such
	 * field exists.
	 */
	private static Field model(final String name) throws NoSuchFieldException {
		final Field field = PenClientModel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
