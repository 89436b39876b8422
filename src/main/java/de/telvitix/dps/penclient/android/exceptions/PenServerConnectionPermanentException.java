/*
 * Checked exception for replies with PERMANENT severity; Transaction never retries after it.
 */
package de.telvitix.dps.penclient.android.exceptions;

public class PenServerConnectionPermanentException extends Exception {

	public PenServerConnectionPermanentException(String messageString) {
		super(messageString);
	}
}
