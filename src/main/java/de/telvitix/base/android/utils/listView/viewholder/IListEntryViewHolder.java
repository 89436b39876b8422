package de.telvitix.base.android.utils.listView.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.telvitix.base.android.utils.listView.entry.IListEntry;

/**
 * Interface viewHolder classes have to implements
 */
public interface IListEntryViewHolder<LE extends IListEntry> {

    /**
     * Returns the current item, to which the ViewHolder is
     * currently bound
     *
     * @return The current item used by viewHolder
     */
    public LE getCurrentItem();

    /**
     * Creates a new View and connects it to the given entryItem.
     *
     * @param context   the context used by Views
     * @param entryItem the item, to which the view has to be connected
     * @param parent    the parent view
     * @return the created view
     */
    public View createView(Context context, LE entryItem, ViewGroup parent);

    /**
     * Updates the given View (by using ListEntryViewHolder#updateView())
     * and connects it to the given item. If convertView is null, a
     * new View is created.
     *
     * @param context     the context used by the view
     * @param entryItem   the item, to which the view has to be connected
     * @param convertView If this values isn't null, it will be updated
     *                    (by using ListEntryViewHolder#updateView()). If this
     *                    values is null, a new view is created and returned
     * @param parent      the parent view
     * @return the updated or created view
     */
    public View updateOrCreateView(Context context, LE entryItem, View convertView, ViewGroup parent);
}
