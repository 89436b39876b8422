/*
 * Callbacks reporting cache deletion and loading progress as total and processed counts, then
 * completion.
 */
package de.telvitix.dps.penclient.android.controller;

public interface ModelLoadedEventListener {

	public void processModelLoadedEvent();

	public void processModelCacheDeleteEvent(int totalCount, int processedCount);

	public void processModelLoadingEvent(int totalCount, int processedCount);

}
