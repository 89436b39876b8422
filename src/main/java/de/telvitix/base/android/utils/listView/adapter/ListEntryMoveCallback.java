package de.telvitix.base.android.utils.listView.adapter;

import de.telvitix.base.android.utils.model.OrderableException;

/**
 * Implementations store the new order. A null elementBef marks a move to the front, and a null
 * elementAfter marks a move to the end.
 */
public interface ListEntryMoveCallback<T>
{
    /**
     * this method will be called when an element is moved, with its neighbours at the new position
     * 
     * @param elementBef : element before moving
     * @param elementMoving : element which is moving
     * @param elementAfter : element after moving
     * @throws OrderableException if the order could not be updated
     */
    void moving(final T elementBef, final T elementMoving, final T elementAfter) throws OrderableException;
}
