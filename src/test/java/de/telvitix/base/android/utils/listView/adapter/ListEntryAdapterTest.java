/*
 * Checks ListEntryAdapter and ListEntryMoveableAdapter as an app uses them. In the first test,
 * entries are filtered by visibility only when updateItemFilter runs, rows are reused only by a
 * view holder of the same layout, and a click listener reaches the progress action button. In the
 * second test, each move reports the moved model's new neighbours to a callback; the callback
 * re-indexes the Orderable, so the shown items, all items and the sorted models must agree after
 * every move.
 */
package de.telvitix.base.android.utils.listView.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.listView.entry.ListEntryBase;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryDefault;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryProgress;
import de.telvitix.base.android.utils.listView.viewholder.general.ListEntryDefaultViewHolder;
import de.telvitix.base.android.utils.listView.viewholder.general.ListEntryProgressViewHolder;
import de.telvitix.base.android.utils.listView.viewholderfactory.ListEntryBaseViewHolderFactory;
import de.telvitix.base.android.utils.model.Orderable;
import de.telvitix.base.android.utils.model.OrderableException;

/** L7: ListEntryAdapter with the view holders, ListEntryMoveableAdapter with Orderable items. */
@RunWith(RobolectricTestRunner.class)
public class ListEntryAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A calling app's orderable model. */
	static class Item extends Orderable<Item> {
		final String name;
		double index;
		Item(String name, double index) { this.name = name; this.index = index; }
		protected void setOrderIndex(double i) { index = i; }
		protected double getOrderIndex() { return index; }
		public long getId() { return 0; }
		protected void setId(long id) { }
		public long getVersion() { return 0; }
		protected void setVersion(long version) { }
		public boolean isActive() { return true; }
		protected void setActive(boolean active) { }
		public String toString() { return name; }

		/**
		 * A null before means the item moved to the top and a null after means it moved to the
		 * end; otherwise it goes between its two neighbours.
		 */
		void place(Item before, Item after) throws OrderableException {
			if (before == null) {
				setOrderBefore(after);
			} else if (after == null) {
				setOrderAfter(before);
			} else {
				setOrderBetween(before, after);
			}
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void entriesHideAndShowAndGetTheirViewHolder() {
		ListEntryAdapter adapter = new ListEntryAdapter(context, new ListEntryBaseViewHolderFactory());
		ListEntryDefault<String> hidden = new ListEntryDefault<String>("h", "Versteckt");
		hidden.setVisible(false);
		ListEntryProgress failed = new ListEntryProgress("Upload", "fehlgeschlagen", true, R.drawable.icon);
		final List<View> clicks = new ArrayList<View>();
		failed.setOnClickListener(clicks::add);
		adapter.add(new ListEntryDefault<String>("m", "Titel", "Unter", R.drawable.icon));
		adapter.add(hidden);
		adapter.add(new ListEntryProgress("Upload", "3 von 5", false, 0));
		adapter.add(failed);
		// Four entries were added but the hidden one is filtered out, so 3 are shown.
		assertEquals(3, adapter.getCount());
		hidden.setVisible(true);
		adapter.updateItemFilter();
		// A change of visibility takes effect only after updateItemFilter; the entry then shows
		// again at its old place.
		assertSame(hidden, adapter.getItem(1));
		failed.setVisible(false);
		adapter.updateItemFilter();
		assertEquals(3, adapter.getCount());
		// getAllItems still holds the hidden entry, so it keeps 4 while 3 are shown.
		assertEquals(4, adapter.getAllItems().size());
		failed.setVisible(true);
		adapter.updateItemFilter();

		LinearLayout parent = new LinearLayout(context);
		// Without a recycled row the adapter inflates one and stores the entry's view holder as
		// its tag.
		View row = adapter.getView(0, null, parent);
		assertTrue(row.getTag() instanceof ListEntryDefaultViewHolder);
		assertEquals("Titel", text(row, R.id.titleTextView));
		assertEquals("Unter", text(row, R.id.subTitleTextView));
		// A row of the same default view holder is reused as it is and refilled with the new
		// entry's title.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("Versteckt", text(row, R.id.titleTextView));
		// A progress entry cannot use a default row, so a new one is made.
		View progress = adapter.getView(2, row, parent);
		assertNotSame(row, progress);
		assertTrue(progress.getTag() instanceof ListEntryProgressViewHolder);
		assertEquals("3 von 5", text(progress, R.id.subTitleTextView));
		// The entry built with true shows the action button, and its click goes to the listener
		// set on the entry.
		View failedRow = adapter.getView(3, null, parent);
		failedRow.findViewById(R.id.progressActionButton).performClick();
		assertEquals(1, clicks.size());
		// a recycled row of the other progress layout is not reused
		assertNotNull(adapter.getView(3, progress, parent).findViewById(R.id.progressActionButton));
		// This is the reverse case: the row with the button is not reused for the progress entry
		// without one.
		assertNull(adapter.getView(2, failedRow, parent).findViewById(R.id.progressActionButton));

		ListEntryDefault<String> inserted = new ListEntryDefault<String>("i", "Eingefügt");
		// The inserted entry shows only after the filter is rebuilt, and the total grows to 5.
		adapter.insert(inserted, 1);
		adapter.updateItemFilter();
		assertSame(inserted, adapter.getItem(1));
		assertEquals(5, adapter.getAllItems().size());
	}

	@Test
	public void moveReportsNeighboursAndOrderableKeepsTheOrder() throws OrderableException {
		ListEntryMoveableAdapter adapter = new ListEntryMoveableAdapter(context, new ListEntryBaseViewHolderFactory());
		final List<Item> items = new ArrayList<Item>();
		for (String name : new String[] { "a", "b", "c", "d" }) {
			// Indexes 0, 100, 200 and 300 leave room between neighbours for the in-between
			// placements.
			items.add(new Item(name, 100 * items.size()));
			adapter.add(new ListEntryDefault<Item>(items.get(items.size() - 1), name));
		}
		final List<String> calls = new ArrayList<String>();
		// Records each call as before<moving<after, with null at either end, and then re-indexes
		// the model by those neighbours.
		ListEntryMoveCallback<Item> callback = (before, moving, after) -> {
			calls.add(before + "<" + moving + "<" + after);
			moving.place(before, after);
		};
		// The first move takes b from position 1 to 2 in [a, b, c, d], giving [a, c, b, d] with
		// neighbours c and d; the second moves d to the top, giving null and a.
		int[][] moves = { { 1, 2 }, { 3, 0 }, { 0, 3 }, { 2, 1 }, { 0, 2 } };
		String[] expected = { "c<b<d", "null<d<a", "b<d<null", "a<b<c", "c<a<d" };
		String[] orders = { "[a, c, b, d]", "[d, a, c, b]", "[a, c, b, d]", "[a, b, c, d]", "[b, c, a, d]" };
		for (int i = 0; i < moves.length; i++) {
			adapter.move(moves[i][0], moves[i][1], callback);
			assertEquals(expected[i], calls.get(i));
			List<Item> shown = new ArrayList<Item>(), all = new ArrayList<Item>();
			for (int p = 0; p < adapter.getCount(); p++) {
				shown.add((Item) adapter.getItem(p).getModel());
			}
			for (ListEntryBase entry : adapter.getAllItems()) {
				all.add((Item) entry.getModel());
			}
			// Sorting by the Orderable indexes must give the same order as the adapter, which
			// proves that the callback's indexes match the list.
			Collections.sort(items);
			assertEquals(orders[i], shown.toString());
			assertEquals(orders[i], all.toString());
			assertEquals(orders[i], items.toString());
		}
	}
}
