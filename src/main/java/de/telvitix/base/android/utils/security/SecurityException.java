/*
 * Checked exception that wraps a cause; inside this package the simple name refers to this class
 * rather than the unchecked java.lang.SecurityException.
 */
package de.telvitix.base.android.utils.security;

/**
 * Exceptions concerning security (e.g. encryption)
 */
public class SecurityException extends Exception {

	/**
	 * Constructor
	 * @param cause - Original Exception
	 */
	public SecurityException(Exception cause) {
		super(cause);
	}

}
