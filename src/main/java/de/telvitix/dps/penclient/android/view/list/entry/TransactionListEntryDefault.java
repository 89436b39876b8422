/*
 * Builds a plain informational list entry from string resource ids. The context resolves the title
 * and description texts and also serves as the entry's model.
 */
package de.telvitix.dps.penclient.android.view.list.entry;

import android.content.Context;

import de.telvitix.base.android.utils.listView.entry.general.ListEntryDefault;

public class TransactionListEntryDefault extends ListEntryDefault<Context>
{
  public TransactionListEntryDefault( Context context,
                                      int titleId,
                                      int descId,
                                      int image)
  {
    super(context, context.getString(titleId), context.getString(descId), image);
  }
}
