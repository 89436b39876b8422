/*
 * Lifecycle states of a transaction file, the last two marking failures.
 */
package de.telvitix.dps.penclient.android.model;

public enum TransactionState {
	NEW,

	PENDING,

	FINISHED,

	// Error States
	FAILED_TEMPORARY, FAILED_PERMANENTLY;
}
