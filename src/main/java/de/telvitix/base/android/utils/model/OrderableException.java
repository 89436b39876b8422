/*
 * Checked exception whose message text is built from an int message key through
 * ContextHandler.localize, optionally with format arguments, wrapping an original cause.
 */
package de.telvitix.base.android.utils.model;

import de.telvitix.base.android.utils.common.ContextHandler;

/**
 * Exception for model problem with orderable Base EntityBase
 */
public class OrderableException extends Exception {

	private static final long serialVersionUID = 746331946436260843L;


	/**
	 * EntityProblem
	 * @param cause - Original exception causing this one
	 * @param messageKey - Key for localized message
	 */
	public OrderableException(Throwable cause, int messageKey) {
		// The key is resolved when the exception is constructed, so getMessage returns the
		// localized text rather than the key.
		super(ContextHandler.localize(messageKey), cause);
	}

	/**
	 * EntityProblem
	 * @param cause - Original exception causing this one
	 * @param messageKey - Key for localized message
	 * @param formatArgs - Arguments to pass as parameters to localization
	 */
	public OrderableException (Throwable cause, int messageKey, Object[] formatArgs) {
		super(ContextHandler.localize(messageKey, formatArgs), cause);
	}
}
