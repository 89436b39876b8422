/*
 * Checked exception for upload failures that Transaction reschedules after the sending interval.
 */
package de.telvitix.dps.penclient.android.exceptions;

public class PenServerConnectionTemporaryException extends Exception {

	public PenServerConnectionTemporaryException(String messageString) {
		super(messageString);
	}

}
