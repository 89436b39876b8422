/*
 * Shows a ListEntryProgress in one of two layouts, chosen by the entry's failed flag when the row
 * is first inflated. Only the failed layout supplies the warning image and the action button, so
 * those fields stay null in a holder inflated for a running progress. updateView runs after
 * inflation and on every reuse, and rewrites the texts and, for failed entries, the image and the
 * click listener.
 */
package de.telvitix.base.android.utils.listView.viewholder.general;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.telvitix.base.android.R;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryProgress;
import de.telvitix.base.android.utils.listView.viewholder.ListEntryViewHolder;

/**
 * Implementation of ListEntryProgressViewHolder for ListEntryProgress-objects.
 */
public class ListEntryProgressViewHolder extends ListEntryViewHolder<ListEntryProgress>{

    private TextView progressTitleTextView;
    private TextView progressSubTitleTextView;
    private ImageView warningView;
    private Button progressActionButton;

    @Override
    protected View inflateView(Context context, ListEntryProgress entryItem) {
        View view;
        if(!entryItem.isFailed()) {
            view = View.inflate(context, R.layout.list_entry_progress, null);
        }else {
            view = View.inflate(context, R.layout.list_entry_progress_failed, null);
            warningView = (ImageView)view.findViewById(R.id.entryImageView);
            progressActionButton =(Button)view.findViewById(R.id.progressActionButton);
            progressActionButton.setOnClickListener(entryItem.getOnClickListener());
            warningView.setImageResource(entryItem.getDrawable());
        }
        progressTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
        progressSubTitleTextView = (TextView)view.findViewById(R.id.subTitleTextView);
        return view;
    }

    @Override
    protected void updateView(ListEntryProgress entryItem) {
        // The failed-only fields are used without a null check. This holds because
        // ListEntryProgress.useViewHolder reuses a holder only when its current item has the same
        // failed flag, so a failed entry is bound only to a holder inflated from the failed
        // layout.
        if(entryItem.isFailed()){
            warningView.setImageResource(entryItem.getDrawable());
            progressActionButton.setOnClickListener(entryItem.getOnClickListener());
        }
        if (progressTitleTextView != null) {
            progressTitleTextView.setText(entryItem.getTitle());
        }
        if (progressSubTitleTextView != null) {
            progressSubTitleTextView.setText(entryItem.getSubTitle());
        }
    }
}
