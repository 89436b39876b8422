/*
 * Callback for a transaction state change, given the previous and new state.
 */
package de.telvitix.dps.penclient.android.controller;

import de.telvitix.dps.penclient.android.model.TransactionState;

public interface ModelStateChangedEventListener {
	public void processModelChangedEvent(TransactionState lastState,
			TransactionState currentState);
}
