/*
 * Lists transactions in the FINISHED state, loading them through the base tab's transactionList
 * and refreshing when a change touches that state.
 */
package de.telvitix.dps.penclient.android.view.tabs;

import android.view.View;

import de.telvitix.dps.penclient.android.model.TransactionState;

import java.util.EnumSet;
import java.util.Set;

public class FinishTab extends BaseStateTab {

	private final static Set<TransactionState> STATES=EnumSet.of(TransactionState.FINISHED);
	
	@Override
	public void processModelChangedEvent(TransactionState oldState, TransactionState newState) {

		// Checking both sides refreshes on entries arriving in or leaving FINISHED.
		if( (oldState==TransactionState.FINISHED) || (newState==TransactionState.FINISHED)) {
			updateList();
		}
	}

	@Override
	public void loadTransactionEntries(View parent) {
		transactionList(parent, STATES);
	}

}
