/*
 * Callback notified after ContextHandler's context has been replaced.
 */
package de.telvitix.base.android.utils.common;

public interface IContextChangedHandler {
	void contextChanged();
}
