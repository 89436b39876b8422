/*
 * Checked exception that carries only a message string and no cause.
 */
package de.telvitix.dps.penclient.android.exceptions;

public class GPSUserException extends Exception {

	public GPSUserException(String messageString) {
		super(messageString);
	}

}
