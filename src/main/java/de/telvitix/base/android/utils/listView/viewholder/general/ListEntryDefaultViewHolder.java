/*
 * Shows a ListEntryDefault in a row inflated from list_entry_item. inflateView runs only when the
 * base class gets no convertView, and it caches the image view and the two text views in fields.
 * updateView runs on every bind, including reuse of a row, and copies the drawable, title and
 * subtitle from the entry into those cached views.
 */
package de.telvitix.base.android.utils.listView.viewholder.general;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryDefault;
import de.telvitix.base.android.utils.listView.viewholder.ListEntryViewHolder;

/**
 * Implementation of ListEntryDefaultViewHolder for ListEntrys.
 */
public class ListEntryDefaultViewHolder extends ListEntryViewHolder<ListEntryDefault<?>> {

    protected TextView titleTextView, subTitleTextView;
    protected ImageView imageView;
    protected View view;

    @Override
    protected View inflateView(Context context, ListEntryDefault<?> entryItem) {
        view = View.inflate(context, R.layout.list_entry_item, null);
        imageView = (ImageView) view.findViewById(R.id.entryImageView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        subTitleTextView = (TextView) view.findViewById(R.id.subTitleTextView);
        return view;
    }

    @Override
    protected void updateView(ListEntryDefault<?> entryItem) {
        // Each cached view is null-checked, since findViewById returns null when the layout has no
        // view with that id.
        if (imageView != null) {
            // Entries built without a drawable carry id 0 and have showImage false.
            imageView.setImageResource(entryItem.getDrawable());
            // recycled views may have been hidden by a previous entry
            imageView.setVisibility(entryItem.isShowImage() ? View.VISIBLE : View.INVISIBLE);
        }
        if (titleTextView != null) {
            titleTextView.setText(entryItem.getTitle());
        }
        if (subTitleTextView != null) {
            subTitleTextView.setText(entryItem.getSubTitle());
        }
    }
}
