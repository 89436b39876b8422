package de.telvitix.base.android.utils.listView.entry.general;

import de.telvitix.base.android.utils.listView.entry.IListEntry;
import de.telvitix.base.android.utils.listView.entry.ListEntryBase;
import de.telvitix.base.android.utils.listView.viewholder.IListEntryViewHolder;
import de.telvitix.base.android.utils.listView.viewholder.general.ListEntryDefaultViewHolder;

/**
 * Implementation of a ListEntry, which implements two TextViews &
 * a Image. This ListEntry needs a ListEntryDefaultViewHolder
 */
public class ListEntryDefault<T> extends ListEntryBase<T> {

    private final String title;
    private String subTitle;
    private int drawableId;
    private boolean showImage;

    /**
     * All public constructors end up here. showImage is true only through the drawable
     * constructor, so drawableId stays 0 otherwise.
     */
    private ListEntryDefault(T source, String title, String subTitle, boolean showImage) {
        super(source);
        this.title = title;
        this.subTitle = subTitle;
        this.showImage = showImage;
    }

    /**
     * Creates a ListEntry with a title and an empty subTitle.
     *
     * @param source The entry's model object
     * @param title  This is the TextView at top
     */
    public ListEntryDefault(T source, String title) {
        // An empty subTitle is stored, not null.
        this(source, title, "");
    }

    /**
     * Creates a ListEntry. The subTitle is shown under the title.
     *
     * @param source   The entry's model object
     * @param title    This is the TextView at top
     * @param subTitle This is the TextView under the title
     */
    public ListEntryDefault(T source, String title, String subTitle) {
        this(source, title, subTitle, false);
    }

    /**
     * Creates a ListEntry. The subTitle is shown under the title,
     * the drawable is shown as image.
     *
     * @param source   The entry's model object
     * @param title    This is the TextView at top
     * @param subTitle This is the TextView under the title
     * @param drawable The Drawable-Id of the image
     */
    public ListEntryDefault(T source, String title, String subTitle, int drawable) {
        this(source, title, subTitle, true);
        // Set after the chained call, which has already fixed showImage to true.
        this.drawableId = drawable;
    }

    /**
     * Returns the title, which is displayed at top.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the subTitle, which is displayed under the title.
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Returns if the ImageView should be shown.
     */
    public boolean isShowImage() {
        return showImage;
    }

    /**
     * Returns the Drawable-Id.
     */
    public int getDrawable() {
        return drawableId;
    }

    @Override
    public boolean useViewHolder(IListEntryViewHolder<? extends IListEntry> viewHolder) {
        return viewHolder instanceof ListEntryDefaultViewHolder;
    }

    @Override
    public String toString() {
        // Relies on the model's own toString; a null model prints as "Entrynull".
        return "Entry" + getModel();
    }

    /**
     * Extends the base hash with drawableId, subTitle and title; showImage is left out.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + drawableId;
        result = prime * result + ((subTitle == null) ? 0 : subTitle.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    /**
     * super.equals runs first and returns false for null, so obj.getClass() is never reached with
     * null. The exact class check keeps subclasses from matching.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (!super.equals(obj) || (getClass() != obj.getClass())) {
            result = false;
        } else {
            ListEntryDefault<?> other = (ListEntryDefault<?>) obj;
            result = compare(other);
        }
        return result;
    }

    /**
     * Drawable ids only count when the image is shown, so two entries without an image match
     * whatever drawableId they carry. Subtitles match when both are null or equal.
     */
    protected boolean compare(ListEntryDefault<?> other) {
        if (showImage != other.showImage) {
            return false;
        } else if (showImage && drawableId != other.getDrawable()) {
            return false;
        } else if (subTitle == null && other.subTitle == null) {
            // safe to ignore
        } else if (subTitle == null || other.subTitle == null) {
            return false;
        } else if (!subTitle.equals(other.getSubTitle())) {
            return false;
        }
        return title.equals(other.title);
    }
}
