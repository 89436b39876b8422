package de.telvitix.dps.penclient.android.controller;

/**
 * Receives model load progress, cache deletions and load completion.
 */
public interface ModelLoadedEventListener {

	public void processModelLoadedEvent();

	public void processModelCacheDeleteEvent(int deletedForms, int deletedByteSize);

	public void processModelLoadingEvent(int loadedForms, int loadForms);

}
