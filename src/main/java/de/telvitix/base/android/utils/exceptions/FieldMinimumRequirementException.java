/*
 * Checked exception sharing the null-field message text.
 */
package de.telvitix.base.android.utils.exceptions;

public class FieldMinimumRequirementException extends Exception {

	public FieldMinimumRequirementException() {
		super();
	}

	/**
	 * A null name yields the literal text null in the message.
	 */
	public FieldMinimumRequirementException(String attributName) {
		super(
				attributName
						+ " field is null, no instance was created for this field. Check if the field id");
	}
}
