package de.telvitix.base.android.utils.listView.entry;

import de.telvitix.base.android.utils.listView.viewholder.IListEntryViewHolder;

/**
 * Interface for ListEntrys
 */
public interface IListEntry {

    /**
     * Returns the entry's model object
     *
     * @param <T>
     * @return pointer to the entry object
     */
    public <T> T getModel();

    /**
     * Returns whether this listEntry uses a certain viewHolder.
     *
     * @param viewHolder the viewHolder to check
     * @return true if the viewHolder can be used
     */
    public boolean useViewHolder(IListEntryViewHolder<? extends IListEntry> viewHolder);

    /**
     * Returns if this entry is clickable
     * <p/>
     * Default value is TRUE
     */
    public boolean isClickable();

    /**
     * Sets if this entry is clickable or not.
     */
    public void setClickable(boolean clickable);

    /**
     * Returns if this entry is visible or not
     * <p/>
     * Default value is TRUE
     */
    public boolean isVisible();

    /**
     * Sets if this entry is visible or not.
     */
    public void setVisible(boolean visible);
}
