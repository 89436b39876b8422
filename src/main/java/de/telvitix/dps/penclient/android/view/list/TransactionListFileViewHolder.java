package de.telvitix.dps.penclient.android.view.list;

import de.telvitix.base.android.utils.listView.viewholder.general.ListEntryDefaultViewHolder;

/**
 * View holder of the transaction rows (date, state text, state icon). It shows them in the default
 * row, so ListEntryDefault.useViewHolder accepts it for reuse.
 */
public class TransactionListFileViewHolder extends ListEntryDefaultViewHolder
{
}
