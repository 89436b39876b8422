package de.telvitix.base.android.utils.listView.viewholderfactory;

import android.view.View;

import de.telvitix.base.android.utils.listView.entry.IListEntry;
import de.telvitix.base.android.utils.listView.viewholder.IListEntryViewHolder;

/**
 * An abstract implementation of a IListEntryViewHolderFactory. Only use
 * the method getViewHolder. The tag of the convertView is used to find out,
 * whether the convertView is the correct view for the LE item.
 * <p/>
 * This factory always returns a viewHolder for LE items, that
 * match the given convertView. If there is no such applying VH, it fires
 * getNewViewHolder.
 */
public abstract class ListEntryViewHolderFactory<LE extends IListEntry> implements IListEntryViewHolderFactory<LE> {

    protected abstract <IT extends LE> IListEntryViewHolder<IT> getNewViewHolder(IListEntry value);

    @SuppressWarnings("unchecked")
    @Override
    public <IT extends LE> IListEntryViewHolder<IT> getViewHolder(View convertView, IListEntry item) {
        IListEntryViewHolder<?> viewHolder;

        if (convertView == null) {
            viewHolder = getNewViewHolder(item);
        } else {
            // A holder is reused only when the tag of the view is a holder that the item accepts
            // via useViewHolder. Otherwise a new holder is made, not yet bound to any view.
            Object holder = convertView.getTag();
            if (holder != null && holder instanceof IListEntryViewHolder<?>) {
                viewHolder = (IListEntryViewHolder<?>) holder;
                if (!item.useViewHolder(viewHolder)) {
                    viewHolder = getNewViewHolder(item);
                }
            } else {
                viewHolder = getNewViewHolder(item);
            }
        }

        // Unchecked: IT is chosen by the caller and not verified. Null passes through when
        // getNewViewHolder has none.
        return (IListEntryViewHolder<IT>) viewHolder;
    }
}
