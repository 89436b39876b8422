package de.telvitix.base.android.utils.listView.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.listView.entry.ListEntryBase;
import de.telvitix.base.android.utils.listView.viewholderfactory.IListEntryViewHolderFactory;
import de.telvitix.base.android.utils.model.OrderableException;

@SuppressLint("ViewConstructor")
public class ListEntryMoveableAdapter extends ListEntryAdapter
{
    public ListEntryMoveableAdapter(Context context, IListEntryViewHolderFactory<ListEntryBase> factory)
    {
        super(context, factory);
    }

    /**
     * from and to are positions in the visible list. Equal positions, or an entry without a model,
     * leave everything unchanged.
     */
    public <T> void move(int from, int to, ListEntryMoveCallback<T> listener) throws OrderableException
    {
        if (from != to)
        {
            TCCLog.debugMsg("Move item from %s to %s", from, to);
            ListEntryBase<?> entryMoving = super.getItem(from);
            T itemMoving = entryMoving.getModel();
            if (itemMoving != null)
            {
                // Read before the removal, so this is the entry that held position to before the
                // move.
                ListEntryBase<?> entryAddNewPosition = super.getItem(to);
                int index;
                int indexInAll;
                // This removes the entry from both allItems and the visible list; the counts below
                // exclude it.
                remove(entryMoving);

                final int lastItemIndex = super.getCount() - 1;

                // At the front, the first entry of allItems, which may be hidden, is reported as
                // the following neighbour.
                if (to == 0)
                {
                    index = 0;
                    indexInAll = index;
                    // on beggin of all entries in this adapter
                    ListEntryBase<?> firstEntryInAll = allItems.get(0);
                    T firstItemInAll = firstEntryInAll.getModel();
                    listener.moving(null, itemMoving, firstItemInAll);
                }
                else if (to - 1 >= lastItemIndex)
                {
                    index = super.getCount();
                    indexInAll = allItems.size();
                    // on end of all entries in this adapter
                    ListEntryBase<?> lastEntryInAll = allItems.get(allItems.size() - 1);
                    T lastItemInAll = lastEntryInAll.getModel();
                    listener.moving(lastItemInAll, itemMoving, null);
                }
                else
                {
                    index = to;
                    // factor steps from the target's index in allItems to its neighbour: one back
                    // when moving up, one forward when moving down.
                    int factor = from > to ? -1 : 1;
                    // in between somewhere in this adapter
                    T itemAddNewPosition = entryAddNewPosition.getModel();

                    // the index of this entry in the global entries; moving down, the entry goes after it
                    int entryPosInGlobal = allItems.indexOf(entryAddNewPosition);
                    indexInAll = entryPosInGlobal + Math.max(factor, 0);

                    // get the neighbouring item of the new position in global entries
                    ListEntryBase<?> otherEntry = allItems.get(entryPosInGlobal + factor);
                    T otherItem = otherEntry.getModel();

                    // The listener runs before the entry is re-inserted, so an OrderableException
                    // leaves it removed from both lists. Moving down, the target is the one before.
                    listener.moving(factor < 0 ? otherItem : itemAddNewPosition, itemMoving, factor < 0 ? itemAddNewPosition : otherItem);
                }
                allItems.add(indexInAll, entryMoving);

                // An index at or past the end appends (by insert: add would put it into allItems twice).
                if (index >= super.getCount())
                {
                    super.insert(entryMoving, super.getCount());
                }
                else
                {
                    super.insert(entryMoving, index);
                }
            }
        }
    }
}
