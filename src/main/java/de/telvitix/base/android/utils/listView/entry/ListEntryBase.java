package de.telvitix.base.android.utils.listView.entry;

/**
 * Base for ListEntrys
 */
public abstract class ListEntryBase<M> implements IListEntryGeneric<M> {

    /**
     * The entrys model object
     */
    protected M model;
    /**
     * Both flags start true, matching the defaults stated in IListEntry.
     */
    private boolean visible = true;
    private boolean clickable = true;

    /**
     * Creates a ListEntry, which takes some object as model.
     *
     * @param source The entry's model object
     */
    public ListEntryBase(M source) {
        this.model = source;
    }

    /**
     * Unchecked cast: the caller picks T, and a wrong choice only fails with a ClassCastException
     * where the result is used.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getModel() {
        return (T) model;
    }

    /**
     * Returns the entry's model object
     *
     * @return pointer to the entry object
     *
     */
    @Override
    public M getGenericModel() {
        return model;
    }

    /**
     * Returns if this entry is visible or not
     * <p/>
     * Default value is TRUE
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets if this entry is visible or not.
     */
    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns if this entry is clickable
     * <p/>
     * Default value is TRUE
     */
    @Override
    public boolean isClickable() {
        return clickable;
    }

    /**
     * Sets if this entry is clickable .
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Mixes in model and visible only; leaving clickable out makes the hash coarser than equals.
     * 1231 and 1237 are the usual Boolean.hashCode values.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        result = prime * result + (visible ? 1231 : 1237);
        return result;
    }

    /**
     * Accepts any ListEntryBase subclass, so entries of different classes with equal models and
     * flags compare equal here; subclasses narrow this.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result;
        // If both objects pointing the same instance, return true
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            // if second object is null, return false
            result = false;
        } else if (!(obj instanceof ListEntryBase<?>)) {
            // if second object is of another type, return false
            result = false;
        } else {
            // at this point, we confirm that  both objects are of ListEntryBase type
            ListEntryBase<?> other = (ListEntryBase<?>) obj;
            // Two null models make the entries equal when visible and clickable are equal too.
            if (model == null && other.model == null) {
                // if both models are null, the flags decide, as hashCode mixes in visible
                result = visible == other.visible && clickable == other.clickable;
            } else if (model == null || other.model == null) {
                // if either of objects is null, we can return false, their is no way they can be both equal
                result = false;
            } else if (!model.equals(other.model)) {
                // return false if internal objects represent different states
                result = false;
            } else if (visible != other.visible) {
                // return false if visibility is not same
                result = false;
            } else if (clickable != other.clickable) {
                // return false if clickable is not same
                result = false;
            } else {
                // at this point, it can be only true.
                result = true;
            }
        }
        return result;
    }
}
