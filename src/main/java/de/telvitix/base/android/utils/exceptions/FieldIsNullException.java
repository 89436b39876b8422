/*
 * Checked exception; callers must catch or declare it.
 */
package de.telvitix.base.android.utils.exceptions;

public class FieldIsNullException extends Exception {

	public FieldIsNullException() {
		super();
	}

	/**
	 * Message is the given name plus fixed text.
	 */
	public FieldIsNullException(String attributName) {
		super(
				attributName
						+ " field is null, no instance was created for this field. Check if the field id");
	}
}
