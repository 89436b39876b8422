package de.telvitix.base.android.utils.listView.entry;

/**
 * Interface for ListEntrys
 */
public interface IListEntryGeneric<T> extends IListEntry {

    /**
     * Returns the entry's model object as generic
     *
     * @return pointer to the entry object
     */
    public T getGenericModel() ;

    /**
     * These four repeat the IListEntry declarations and add no further contract.
     */
    public boolean isClickable();

    public void setClickable(boolean clickable);

    public boolean isVisible();

    public void setVisible(boolean visible);
}
