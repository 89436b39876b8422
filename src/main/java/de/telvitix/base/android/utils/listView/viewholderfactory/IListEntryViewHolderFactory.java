package de.telvitix.base.android.utils.listView.viewholderfactory;

import android.view.View;

import de.telvitix.base.android.utils.listView.entry.IListEntry;
import de.telvitix.base.android.utils.listView.viewholder.IListEntryViewHolder;

/**
 * This Interface is used by ListEntrys as a factory.
 * To get their ViewHolder
 */
public interface IListEntryViewHolderFactory<LE extends IListEntry> {

    /**
     * This method returns a viewHolder object for the given item.
     * The viewHolder of convertView is reused if it fits the item.
     *
     * @param convertView the convertView from a BaseAdapter#getView
     * @param item        the item, which needs a viewHolder
     * @return The viewHolder which corresponds to the given item
     */
    public <IT extends LE> IListEntryViewHolder<IT> getViewHolder(View convertView, IListEntry item);
}
