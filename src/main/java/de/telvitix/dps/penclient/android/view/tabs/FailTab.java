/*
 * Tab that lists only temporarily and permanently failed transaction files. It reloads only when a
 * state change enters or leaves one of the two failure states, because other changes cannot alter
 * which files it shows. It loads through the inherited list builder, using that two-state set.
 */
package de.telvitix.dps.penclient.android.view.tabs;

import android.view.View;

import de.telvitix.dps.penclient.android.model.TransactionState;

import java.util.EnumSet;
import java.util.Set;

public class FailTab extends BaseStateTab
{
  private static final Set<TransactionState> STATES = EnumSet.of(TransactionState.FAILED_TEMPORARY,
                                                                 TransactionState.FAILED_PERMANENTLY);

  @Override
  public void processModelChangedEvent( TransactionState oldState,
                                        TransactionState newState)
  {
    // A file moving between the two failure states also triggers a reload, because its icon and
    // label change.
    if (oldState == TransactionState.FAILED_PERMANENTLY
        || newState == TransactionState.FAILED_PERMANENTLY
        || oldState == TransactionState.FAILED_TEMPORARY
        || newState == TransactionState.FAILED_TEMPORARY)
    {
      updateList();
    }
  }

  @Override
  public void loadTransactionEntries(View view)
  {
    transactionList(view, STATES);
  }
}
