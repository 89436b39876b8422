/*
 * Builds a fresh view holder that matches the entry's type. ListEntryViewHolderFactory calls
 * getNewViewHolder only when a row has no holder it can reuse: a ListEntryProgress gets a
 * ListEntryProgressViewHolder and a ListEntryDefault gets a ListEntryDefaultViewHolder.
 */
package de.telvitix.base.android.utils.listView.viewholderfactory;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.listView.entry.IListEntry;
import de.telvitix.base.android.utils.listView.entry.ListEntryBase;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryDefault;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryProgress;
import de.telvitix.base.android.utils.listView.viewholder.IListEntryViewHolder;
import de.telvitix.base.android.utils.listView.viewholder.ListEntryViewHolder;
import de.telvitix.base.android.utils.listView.viewholder.general.ListEntryDefaultViewHolder;
import de.telvitix.base.android.utils.listView.viewholder.general.ListEntryProgressViewHolder;

/**
 * Factory for the ViewHolders of the default entrys.
 */
public class ListEntryBaseViewHolderFactory extends ListEntryViewHolderFactory<ListEntryBase> {

    @SuppressWarnings("unchecked")
    @Override
    protected <IT extends ListEntryBase> IListEntryViewHolder<IT> getNewViewHolder(IListEntry value) {
        ListEntryViewHolder viewHolder;
        if (value instanceof ListEntryProgress) {
            viewHolder = new ListEntryProgressViewHolder();
        } else if (value instanceof ListEntryDefault) {
            viewHolder = new ListEntryDefaultViewHolder();
        } else {
            // Any other entry type is logged and yields null, which getViewHolder hands back to
            // its caller unchanged.
            TCCLog.errorMsg("Unsupported ListEntryType: %s", value.getClass().getName());
            viewHolder = null;
        }

        // The cast is unchecked because the holder is held as a raw ListEntryViewHolder; only the
        // instanceof tests above tie the holder to the entry type.
        return (IListEntryViewHolder<IT>) viewHolder;
    }
}
