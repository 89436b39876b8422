package de.telvitix.base.android.utils.listView.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.telvitix.base.android.utils.listView.entry.IListEntry;

/**
 * Implementation of ListEntryViewHolder for ListEntrys.
 */
public abstract class ListEntryViewHolder<LE extends IListEntry> implements IListEntryViewHolder<LE> {

    /**
     * Null until the first bind.
     */
    protected LE currentItem;

    @Override
    public LE getCurrentItem() {
        return currentItem;
    }

    /**
     * Passing null forces inflation.
     */
    @Override
    public View createView(Context context, LE entryItem, ViewGroup parent) {
        return updateOrCreateView(context, entryItem, null, parent);
    }

    @Override
    public View updateOrCreateView(Context context, LE entryItem, View convertView, ViewGroup parent) {
        // Only freshly inflated views get this holder as their tag; a passed-in convertView keeps
        // its tag, which the factory reads to pick reusable holders.
        if (convertView == null) {
            convertView = inflateView(context, entryItem);
            convertView.setTag(this);
        }
        // Set before updateView so subclasses see the new item through getCurrentItem.
        currentItem = entryItem;
        updateView(entryItem);
        return convertView;
    }

    /**
     * This method creates a new View, which will be
     * used by this viewHolder.
     * No need to call super!
     * <p/>
     * The ViewHolder is assigned to the view automatically.
     *
     * @param context the context used by View#inflate
     * @param entryItem the item, which has to be shown
     * @return the created view
     */
    protected abstract View inflateView(Context context, LE entryItem);

    /**
     * This method updates the View having the item as datasource.
     * No need to call super!
     *
     * @param entryItem the item, which has updated (and which has to be shown)
     */
    protected abstract void updateView(LE entryItem);

    @Override
    public String toString() {
        return getClass().getName() + ": " + currentItem;
    }
}
