/*
 * Sorts list entries so that file entries come before all other entries. File entries are ordered
 * by their models' compareTo, reversed to give descending order.
 */
package de.telvitix.dps.penclient.android.view.list.entry;

import de.telvitix.base.android.utils.listView.entry.ListEntryBase;

import java.util.Comparator;

public enum TransactionListEntryComparator implements Comparator<ListEntryBase>
{
  INSTANCE;
  
  public int compare(ListEntryBase lhs, ListEntryBase rhs)
  {
    int result = 0;
    if (lhs instanceof TransactionListFileEntry)
    {
      if (rhs instanceof TransactionListFileEntry)
      {
        TransactionListFileEntry lEntry = (TransactionListFileEntry) lhs;
        TransactionListFileEntry rEntry = (TransactionListFileEntry) rhs;
        // Negating the model comparison turns ascending model order into descending list order.
        result = -lEntry.getGenericModel().compareTo(rEntry.getGenericModel());
      }
      else
      {
        result = -1;
      }
    }
    else
    {
      // A left side that is not a file entry always yields 1, whatever the right side is.
      result = 1;
    }
    return result;
  }
}
