package de.telvitix.base.android.utils.listView.entry.general;

import android.view.View;

import de.telvitix.base.android.utils.listView.entry.IListEntry;
import de.telvitix.base.android.utils.listView.entry.ListEntryBase;
import de.telvitix.base.android.utils.listView.viewholder.IListEntryViewHolder;
import de.telvitix.base.android.utils.listView.viewholder.general.ListEntryProgressViewHolder;

/**
 * A ListEntry, that implements a progress
 */
public class ListEntryProgress extends ListEntryBase<String> implements IListEntry {

    private final String title;
    private final String subTitle;
    private final boolean failed;
    private final int drawable;

    /**
     * Null until set. The view holder reads it only for failed entries, both at inflate and at
     * each update.
     */
    private View.OnClickListener onClickListener;

    /**
     * Creates a ListEntryProgress. The model is built from title and subTitle.
     *
     * @param title    This is the title
     * @param subTitle This is the text under the title
     * @param failed   whether the progress failed
     * @param drawable the Drawable-Id shown when the progress failed
     */
    public ListEntryProgress(String title, String subTitle, boolean failed, int drawable) {
        // The model is title and subTitle joined by ": ", e.g. "Upload" and "3 of 5" give "Upload:
        // 3 of 5". Equality comes from ListEntryBase, so failed, drawable and the listener play no
        // part.
        super(title + ": " + subTitle);
        this.title = title;
        this.subTitle = subTitle;
        this.failed = failed;
        this.drawable = drawable;
    }

    @Override
    public boolean useViewHolder(IListEntryViewHolder<? extends IListEntry> viewHolder) {
        // The holder's layout depends on the failed flag, so it is reused only for the same flag.
        return viewHolder instanceof ListEntryProgressViewHolder
                && ((ListEntryProgressViewHolder) viewHolder).getCurrentItem().isFailed() == failed;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public String getTitle() {
        return title;
    }


    public String getSubTitle() {
        return subTitle;
    }

    public boolean isFailed() {
        return failed;
    }

    public int getDrawable() {
        return drawable;
    }

}
