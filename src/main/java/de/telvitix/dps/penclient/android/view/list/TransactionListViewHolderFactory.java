/*
 * Picks the view holder for each list entry. Entries that are ListEntryDefault, which includes the
 * transaction file entries because they extend that type, get a TransactionListFileViewHolder.
 * Every other entry goes to the inherited factory.
 */
package de.telvitix.dps.penclient.android.view.list;

import de.telvitix.base.android.utils.listView.entry.IListEntry;
import de.telvitix.base.android.utils.listView.entry.ListEntryBase;
import de.telvitix.base.android.utils.listView.entry.general.ListEntryDefault;
import de.telvitix.base.android.utils.listView.viewholder.IListEntryViewHolder;
import de.telvitix.base.android.utils.listView.viewholderfactory.ListEntryBaseViewHolderFactory;

public class TransactionListViewHolderFactory extends ListEntryBaseViewHolderFactory
{
    @Override
    protected <IT extends ListEntryBase> IListEntryViewHolder<IT> getNewViewHolder(
            IListEntry value)
    {
        if (value instanceof ListEntryDefault)
        {
            // The cast goes through the raw type because the concrete holder cannot be cast
            // straight to the method's generic type parameter IT.
            return (IListEntryViewHolder<IT>) (IListEntryViewHolder) new TransactionListFileViewHolder();
        }
        else
        {
            return super.getNewViewHolder(value);
        }
    }
}
