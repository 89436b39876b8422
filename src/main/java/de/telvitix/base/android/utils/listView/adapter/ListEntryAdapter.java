package de.telvitix.base.android.utils.listView.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.telvitix.base.android.utils.listView.entry.ListEntryBase;
import de.telvitix.base.android.utils.listView.viewholder.IListEntryViewHolder;
import de.telvitix.base.android.utils.listView.viewholderfactory.IListEntryViewHolderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to show {@link ListEntryBase}s in a list.
 *
 */
public class ListEntryAdapter extends ArrayAdapter<ListEntryBase>
{

    /**
     * whether a view cache is used, currently not in use
     */
    private static final boolean USE_VIEW_CACHE = false;

    /**
     * a list of all items set to this adapter, the {@link ArrayAdapter} only holds the visible ones
     */
    protected final List<ListEntryBase> allItems = new ArrayList<ListEntryBase>();

    private final Map<ListEntryBase, View> viewCache = new HashMap<ListEntryBase, View>();

    /**
     * the factory to create views.
     */
    private final IListEntryViewHolderFactory<ListEntryBase> factory;

    /**
     * @param context the context
     * @param factory the factory to create views
     */
    public ListEntryAdapter(Context context, IListEntryViewHolderFactory<ListEntryBase> factory)
    {
        super(context, 0);
        this.factory = factory;
    }

    /**
     * update the super Adapter with all items that show be visible and are not filtered
     */
    public void updateItemFilter()
    {
        // super.clear empties only the visible list; the overridden clear would also empty
        // allItems.
        super.clear();
        for (ListEntryBase<?> item : allItems)
        {
            if (item.isVisible())
            {
                // super.add is used because the overridden add would put the item into allItems a
                // second time.
                super.add(item);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ListEntryBase<?> curItem = super.getItem(position);
        View back = null;
        if (convertView == null)
        { // use factory to create a new view
            back = factory.getViewHolder(convertView, curItem).createView(getContext(), curItem, parent);
        }
        else
        {
            // A recycled view is reused only if its tag is a view holder that the current item
            // accepts; otherwise a new view is created.
            View updatedView = updateView(convertView, parent, curItem);
            if (updatedView != null)
            {
                // The recycled view itself is returned; updatedView only signals that the update
                // succeeded.
                back = convertView;
            }
            else
            {
                back = factory.getViewHolder(convertView, curItem).createView(getContext(), curItem, parent);
            }
        }
        return back;
    }

    /**
     * Tests if the list view for this view holder can be updated. If not return null
     * 
     * @param convertView the old view
     * @param parent the parent view
     * @param curItem the current item
     * @return the new view or null if not possible
     */
    private View updateView(View convertView, ViewGroup parent, ListEntryBase<?> curItem)
    {
        View back = null;
        if (convertView != null)
        {
            Object tagObject = convertView.getTag();
            if (tagObject instanceof IListEntryViewHolder)
            {
                IListEntryViewHolder<?> tag = (IListEntryViewHolder<?>) tagObject;
                if (curItem.useViewHolder(tag))
                {
                    IListEntryViewHolder viewHolder = tag;
                    back = viewHolder.updateOrCreateView(getContext(), curItem, convertView, parent);
                }
            }
        }
        return back;

    }

    @Override
    @SuppressLint("Override")
    public void addAll(Collection<? extends ListEntryBase> collection)
    {
        // Each entry goes through the overridden add, so it is recorded in allItems and shown only
        // if visible.
        for (ListEntryBase entry : collection)
        {
            add(entry);
        }
    }

    @Override
    public void add(ListEntryBase object)
    {
        // Every entry is kept in allItems even when hidden, so updateItemFilter can show it later.
        allItems.add(object);

        if (object.isVisible())
        {
            super.add(object);
        }
    }

    @Override
    public void insert(ListEntryBase object, int index)
    {
        // allItems gets the entry before the visible entry now at index, or at its end. An entry it
        // already holds (a move puts it there first) is only shown.
        if (!allItems.contains(object))
        {
            allItems.add(index < super.getCount() ? allItems.indexOf(super.getItem(index)) : allItems.size(), object);
        }
        super.insert(object, index);
    }

    @Override
    public void remove(ListEntryBase entry)
    {
        allItems.remove(entry);
        viewCache.remove(entry);
        // The entry is dropped from all items, the cache and the visible list together.
        super.remove(entry);
    }

    @Override
    public void clear()
    {
        allItems.clear();
        viewCache.clear();
        super.clear();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // False makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // position refers to the visible list, not to allItems.
        return getItem(position).isClickable();
    }

    public List<ListEntryBase> getAllItems()
    {
        // The live list is returned, and changing it does not refresh the visible list.
        return allItems;
    }

}
