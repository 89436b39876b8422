/*
 * Tab that lists transaction files in every state. Any model state change reloads it, whatever the
 * old and new states are. It loads by passing the full state set to the list builder it inherits
 * from BaseStateTab.
 */
package de.telvitix.dps.penclient.android.view.tabs;

import android.view.View;

import de.telvitix.dps.penclient.android.model.TransactionState;

import java.util.EnumSet;
import java.util.Set;

public class AllStatesTab extends BaseStateTab
{
  /**
   * All five states are named here, so a file in any of them is collected.
   */
  private static final Set<TransactionState> STATES = EnumSet.of(TransactionState.NEW,
                                                                 TransactionState.PENDING,
                                                                 TransactionState.FAILED_TEMPORARY,
                                                                 TransactionState.FAILED_PERMANENTLY,
                                                                 TransactionState.FINISHED);

  @Override
  public void processModelChangedEvent( TransactionState oldState,
                                        TransactionState newState)
  {
    updateList();
  }
  
  @Override
  public void loadTransactionEntries(View view)
  {
    transactionList(view, STATES);
  }
}
