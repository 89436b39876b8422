package de.telvitix.dps.penclient.android.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.telvitix.base.android.utils.common.ContextHandler;
import de.telvitix.base.android.utils.common.IContextChangedHandler;
import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.file.FileUtils;
import de.telvitix.dps.penclient.R;
import de.telvitix.dps.penclient.android.controller.ModelLoadedEventListener;
import de.telvitix.dps.penclient.android.controller.ModelStateChangedEventListener;
import de.telvitix.dps.penclient.android.view.StartView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The <b>Model</b> of the pen client. Enum for Lazy Singleton.
 */
public enum PenClientModel implements IContextChangedHandler, ModelStateChangedEventListener {
	/** Instance of this model. */
	INSTANCE;

	/** The notification id for the state notification. */
	public static final int ID_NOTIFY_STATE = 1;

	/** The global cache lock. */
	private final ReadWriteLock CACHE_LOCK = new ReentrantReadWriteLock();

	/** The read lock of the read write lock. */
	private final Lock CACHE_READ_LOCK = CACHE_LOCK.readLock();

	/** The write lock of the read write lock. */
	private final Lock CACHE_WRITE_LOCK = CACHE_LOCK.writeLock();

	/** Map with all loaded files ordered by name. */
	final Map<String, TransactionFile> fileCache = new ConcurrentHashMap<String, TransactionFile>();

	/** Map with all loaded files ordered by state. */
	final ConcurrentHashMap<TransactionState, SortedSet<TransactionFile>> stateCache = new ConcurrentHashMap<TransactionState, SortedSet<TransactionFile>>();

	/** Holds all listeners that are interested in a modelChanged event. */
	private final Collection<ModelStateChangedEventListener> modelChangedListener = new CopyOnWriteArraySet<ModelStateChangedEventListener>();

	/** Holds all listeners that are interested in a modelLoaded event. */
	private final Collection<ModelLoadedEventListener> modelLoadedListener = new CopyOnWriteArraySet<ModelLoadedEventListener>();

	/** The notification manager for the tray. */
	private NotificationManager notificationManager = null;

	/**
	 * While pen-client is loading (from filesystem) then it true.
	 */
	private volatile boolean loading = false;

	/**
	 * If the pen-client have load successfully, it's true.
	 */
	private volatile boolean loaded = false;

	/**
	 * Create only in the enum body.
	 */
	private PenClientModel() {
		// This is installed once when the enum constant is created. It replaces the process-wide
		// default handler, so uncaught exceptions on any thread are only logged.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(final Thread thread, final Throwable ex) {
				TCCLog.errorMsg(ex, "Unexpected Error!");
			}
		});
		// Context changes trigger checkLoad. Registering the model as its own listener makes every
		// state change refresh the tray notification.
		ContextHandler.addHandler(this);
		modelChangedListener.add(this);
		// Without a context the load waits until contextChanged is called.
		if (ContextHandler.getContext() != null) {
			contextChanged();
		}
	}

	/**
	 * Indicate whether the application has loaded its files.
	 * 
	 * @return Loaded.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Check load.
	 */
	public void checkLoad() {
		TCCLog.debugMsg("Check loaded...");
		if (ContextHandler.getContext() == null) {
			TCCLog.debugMsg("Check loaded: no context!");
		} else if (!loading && !loaded) {
			// If start loading from another thread then the starting of the UI
			// will be fast.
			loading = true;
			new Thread() {
				@Override
				public void run() {
					TCCLog.debugMsg("Load...");
					CACHE_WRITE_LOCK.lock();
					try {
						// Prepare and load hash maps.
						for (final TransactionState state : TransactionState
								.values()) {
							// Every state gets an empty set before loading, so after loading
							// stateCache.get returns a set for each state.
							stateCache.put(state, new TreeSet<TransactionFile>());
						}

						final File appFolder = FolderDirectorys.getAppFolder();
						// Load all files in both maps
						final Map<TransactionState, SortedSet<TransactionFile>> cache = new ConcurrentHashMap<TransactionState, SortedSet<TransactionFile>>();
						// The copy holds the same set objects as stateCache, so files added by
						// loadDirectory appear in stateCache too. The final putAll stores the same
						// references.
						cache.putAll(stateCache);
						TCCLog.debugMsg("Start count files");
						// Files are counted first so progress events carry a total. log.txt is
						// counted as well, which matches the processed count in loadDirectory.
						int fileCount = countFiles(appFolder);
						TCCLog.debugMsg("File count: %1$s", fileCount);
						loadDirectory(appFolder,cache, fileCount, 0);
						stateCache.putAll(cache);
						loaded = true;
					} finally {
						CACHE_WRITE_LOCK.unlock();
					}
					// This runs after the write lock is released. tidyUpCache takes the filesystem
					// lock before the cache write lock, and holding the write lock here while
					// waiting for the filesystem lock could deadlock against removeFiles.
					final boolean cleanupCacheActiv = PenClientSettings.INSTANCE
							.isCachingActiv();
					if (cleanupCacheActiv) {
						tidyUpCache();
					}
					for (final ModelLoadedEventListener modelLoaded : modelLoadedListener) {
						modelLoaded.processModelLoadedEvent();
					}
					// Every state is reported with no old state, so listeners rebuild their views
					// from the loaded cache.
					for (final Map.Entry<TransactionState, SortedSet<TransactionFile>> entry : stateCache
							.entrySet()) {
						raiseModelStateChangedEvent(null, entry.getKey());
					}
					TCCLog.debugMsg("Load done: load= %1$s save= %2$s",TransactionFile.load_time,TransactionFile.save_time);
				}
			}.start();
		} else {
			if (loaded) {
				TCCLog.debugMsg("Check loaded: already loaded!");
			} else if (loading) {
				TCCLog.debugMsg("Check loaded: already loading!");
			}
		}
	}

	/**
	 * Count the number of files in a folder, including its sub folders.
	 * 
	 * @param folder
	 *            The starting directory.
	 * @return The number of files in a folder
	 */
	private static int countFiles(final File folder) {
		int count = 0;
		final File[] listFiles = folder.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, and such a folder counts
		// as zero.
		if (listFiles == null) {
			return count;
		}
		for (final File fileOrFolder : listFiles) {
			if (fileOrFolder.isDirectory()) {
				count += countFiles(fileOrFolder);
			} else {
				count++;
			}
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see de.telvitix.base.android.utils.common.IContextChangedHandler#contextChanged()
	 */
	@Override
	public void contextChanged() {
		checkLoad();
	}

	/**
	 * Load files in a directory into the cache.
	 * 
	 * @param directory
	 *            The directory to load.
	 * @param cache
	 *            The state cache to fill.
	 * @param totalCount
	 *            The total number of files, for the loading progress.
	 * @param processedBefore
	 *            The number of files loaded before this directory, for the loading progress.
	 * @return The number of loaded files.
	 */
	private int loadDirectory(final File directory,Map<TransactionState, SortedSet<TransactionFile>>  cache, int totalCount, int processedBefore) {
		TCCLog.debugMsg("Loading directory %1$s",directory.getAbsolutePath());
		int processed = 0;
		final File[] listFiles = directory.listFiles();
		if (listFiles != null) {
			for (final File fileOrFolder : listFiles) {
				if (fileOrFolder.isDirectory()) {
					// Progress from a subfolder goes on from the files loaded so far.
					processed+=loadDirectory(fileOrFolder, cache, totalCount, processedBefore + processed);
				} else {
					loadFile(fileOrFolder, cache);
					processed++;
					for (final ModelLoadedEventListener modelLoaded : modelLoadedListener) {
						modelLoaded.processModelLoadingEvent(totalCount,
								processedBefore + processed);
					}
				}
			}
		}
		return processed;
	}

	/**
	 * Load a file in global cache, test if this file was loaded.
	 * 
	 * @param file
	 *            The file to load.
	 * @param cache
	 *            The state cache to fill.
	 */
	private void loadFile(final File file,Map<TransactionState, SortedSet<TransactionFile>>  cache) {
		final String fileName = file.getName();
		// log.txt is skipped. Files are keyed by name alone, so a second file with an already
		// cached name is ignored, even in another state folder.
		if (!fileName.equals("log.txt")) {
			TransactionFile tFile = fileCache.get(fileName);
	
			if (tFile == null) {
				tFile = new TransactionFile(file, null);
				fileCache.put(fileName, tFile);
				// This relies on the set for every state having been created before loading.
				cache.get(tFile.getTransactionState()).add(tFile);
			}
		}
	}

	/**
	 * Add a new listener for the load model.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addModelLoadedListener(final ModelLoadedEventListener listener) {
		modelLoadedListener.add(listener);
	}

	/**
	 * Remove a listener for the load model.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeModelLoadedListener(
			final ModelLoadedEventListener listener) {
		modelLoadedListener.remove(listener);

	}

	/**
	 * Add a model change listener.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addModelChangedListener(final ModelStateChangedEventListener listener) {
		modelChangedListener.add(listener);
	}

	/**
	 * Remove a model change listener.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeModelChangedListener(final ModelStateChangedEventListener listener) {
		modelChangedListener.remove(listener);
	}

	/**
	 * Raise the model changed event.
	 * 
	 * @param oldState
	 *            The old state.
	 * @param newState
	 *            The new state.
	 */
	public void raiseModelStateChangedEvent(final TransactionState oldState,
			final TransactionState newState) {
		for (final ModelStateChangedEventListener listener : modelChangedListener) {
			listener.processModelChangedEvent(oldState, newState);
		}
	}

	/**
	 * Add a new file to the cache.
	 * 
	 * @param file
	 *            The file to add
	 * @return The created {@link TransactionFile}
	 */
	public TransactionFile addNewFile(final File file) {
		TransactionFile tFile = null;
		final String fileName = file.getName();
		final TransactionFile oldFile = fileCache.get(fileName);
		// Returns null without touching the caches when a file of that name is already cached.
		if (oldFile == null) {
			tFile = new TransactionFile(file);
			fileCache.put(fileName, tFile);
			updateState(null,tFile);
		}
		return tFile;
	}

	/**
	 * Get a file from the cache
	 * 
	 * @param fileName
	 *            The name of the file file.
	 * @return The found {@link TransactionFile} or null.
	 */
	public TransactionFile getFile(final String fileName) {
		return fileCache.get(fileName);
	}

	/**
	 * Get all files of a state in a new list.
	 * 
	 * @param state
	 *            The state
	 * @return New list with all files
	 */
	public Collection<TransactionFile> getFiles(final TransactionState state) {
		CACHE_READ_LOCK.lock();
		try {
			// The copy is made under the read lock, so callers iterate a snapshot while other
			// threads change the set.
			return new ArrayList<TransactionFile>(stateCache.get(state));
		} finally {
			CACHE_READ_LOCK.unlock();
		}
	}

	/**
	 * Remove the given file from cache and file system.
	 * 
	 * @param tFile
	 *            The file to remove.
	 */
	public void remove(final TransactionFile tFile) {
		FileUtils.FILESYSTEM_LOCK.lock();
		// USE_LOCK is restored in finally, even when the deletion throws.
		FileUtils.USE_LOCK = false;
		try {
			doRemove(tFile, true);
		} finally {
			FileUtils.USE_LOCK = true;
			FileUtils.FILESYSTEM_LOCK.unlock();
		}
		// The event is raised after all locks are released. The old state is read from the removed
		// file.
		raiseModelStateChangedEvent(tFile.getTransactionState(), null);
	}

	/**
	 * Update the state of a transaction file and update the cache.
	 * 
	 * @param oldState
	 *            The old state.
	 * @param tFile
	 *            The file, need to be updated.
	 */
	void updateState(final TransactionState oldState, final TransactionFile tFile) {
		CACHE_WRITE_LOCK.lock();
		try {
			// oldState is null for a newly added file; then the file is only added under its
			// current state.
			if (oldState!= null) {
				// The file's change date, the set's sort key, is already the new one, so the sorted
				// set cannot find the file by comparing: it is removed by identity.
				final Iterator<TransactionFile> oldStateList = stateCache.get(oldState).iterator();
				while (oldStateList.hasNext()) {
					if (oldStateList.next() == tFile) {
						oldStateList.remove();
					}
				}
			}
			final Collection<TransactionFile> newStateList = stateCache.get(tFile.getTransactionState());
			newStateList.add(tFile);
		} finally {
			CACHE_WRITE_LOCK.unlock();
		}
		// The event is raised outside the lock, so listeners run without holding the cache write
		// lock.
		raiseModelStateChangedEvent(oldState, tFile.getTransactionState());
	}

	@Override
	public void processModelChangedEvent(final TransactionState oldState, final TransactionState newState) {
		refreshNotifications();
	}

	/**
	 * Refresh the status notifications.
	 */
	private void refreshNotifications() {
		TCCLog.debugMsg("Refresh notifications...");
		final Context context = ContextHandler.getContext();
		// The manager is fetched lazily from the current context, which must not be null at this
		// point.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);			
		}
		final Notification notification = getCurrentNotification();
		notificationManager.notify(ID_NOTIFY_STATE, notification);
	}
	
	/**
	 * Get the current notification to display.
	 * @return The new notification.
	 */
	public Notification getCurrentNotification() {
		final Context context = ContextHandler.getContext();
		Notification notification;
		// This may start the background load. Until the load finishes, the loading notification is
		// shown.
		checkLoad();
		if (!loaded) {
			// The pen-client is loading.
			final String title = context.getString(R.string.notif_client_loading);
			final String details = context.getString(R.string.notif_client_loading_details);
			notification = buildNotification(notificationManager, R.drawable.warning,title,details,ID_NOTIFY_STATE);
		} else {
			// The pen-client is loaded.
			TCCLog.debugMsg("Wait for cache read lock");
				
			int newCount;
			int pending;
			int tempFailed;
			int permFailed;
			CACHE_READ_LOCK.lock();
			try {
				TCCLog.debugMsg("Read from cache");
				final SortedSet<TransactionFile> temp = stateCache.get(TransactionState.FAILED_TEMPORARY);
				tempFailed = temp == null ? 0 : temp.size();
				final SortedSet<TransactionFile> perm = stateCache.get(TransactionState.FAILED_PERMANENTLY);
				permFailed = perm == null ? 0 : perm.size();
				final SortedSet<TransactionFile> newF = stateCache.get(TransactionState.NEW);
				final SortedSet<TransactionFile> pend = stateCache.get(TransactionState.PENDING);
				newCount = newF == null ? 0 : newF.size();
				pending = pend == null ? 0 : pend.size();
			} finally {
				CACHE_READ_LOCK.unlock();
			}
			// NEW and PENDING are reported together, e.g. 2 new and 3 pending show 5. Temporary
			// failures take precedence over permanent ones, and both over pending work.
			newCount += pending;
			if (tempFailed > 0) {
				// Failed with temporary failure(s).
				final String title = context.getString(R.string.notif_temp_failed);
				final String details = tempFailed
						+ " "
						+ context
								.getString(R.string.notif_send_pen_data);
				notification = buildNotification(notificationManager, R.drawable.delete_warning, title, details, ID_NOTIFY_STATE);
			} else if (permFailed > 0) {
				// Permanently failed some transactions.
				final String title = context.getString(R.string.notif_per_failed);
				final String details = permFailed
						+ " "
						+ context
								.getString(R.string.notif_send_pen_data);
				notification = buildNotification(notificationManager, R.drawable.delete, title, details, ID_NOTIFY_STATE);
			} else {
				if (newCount > 0) {
					// New files
					final String title = context.getString(R.string.notif_client_running);
					final String details = newCount
							+ " "
							+ context
									.getString(R.string.notif_pending);
					notification = buildNotification(notificationManager, R.drawable.nav_refresh_blue, title, details, ID_NOTIFY_STATE);
				} else {
					// Client is running and has nothing to do.
					final String title = context.getString(R.string.notif_client_running);
					final String details = context.getString(R.string.notif_client_ok);
					notification = buildNotification(notificationManager, R.drawable.check, title, details, ID_NOTIFY_STATE);	
				}
			}
		}
		return notification;
	}

	/**
	 * Build the notification.
	 * 
	 * @param notMan
	 *            The notification manager.
	 * @param icon
	 *            The icon to display.
	 * @param titleText
	 *            The title text.
	 * @param descriptionText
	 *            The description text
	 * @param id
	 *            The current notification id.
	 * @return The new notification.
	 */
	private Notification buildNotification(final NotificationManager notMan, final int icon,
			final String titleText, final String descriptionText, final int id) {
		final Notification notification = new Notification(icon, descriptionText,
				System.currentTimeMillis());
		// Keep the notification in the tray as an ongoing event.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledOnMS = 2000;
		notification.ledOffMS = 1000;

		final Context context = ContextHandler.getContext();
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
		// notification, and it opens StartView.
		final PendingIntent contentIntent = PendingIntent.getActivity(
				context.getApplicationContext(),
				0,
				new Intent(context.getApplicationContext(),
						StartView.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, titleText,
				descriptionText, contentIntent);
		return notification;		
	}

	/**
	 * Remove all files of the transaction states from cache and file system.<br>
	 * <br>
	 * Async. method.
	 * 
	 * @param states
	 *            The states to remove.
	 * @return The number of files to delete.
	 */
	public int removeFiles(final TransactionState... states) {
		int count = 0;
		// A null array removes nothing and returns 0.
		if (states != null) {
			for (final TransactionState state : states) {
				count += removeFiles(state);
			}
		}
		return count;
	}

	/**
	 * Remove all files of the transaction state from cache and file system.<br>
	 * <br>
	 * Async. method.
	 * 
	 * @param state
	 *            The state to remove.
	 * @return The number of files to delete.
	 */
	public int removeFiles(final TransactionState state) {
		int count;
		CACHE_READ_LOCK.lock();
		try {
			// The count is taken when the call is made. The thread deletes whatever the set holds
			// when it runs, so the two can differ.
			count = stateCache.get(state).size();
		} finally {
			CACHE_READ_LOCK.unlock();
		}
		new Thread() {
			@Override
			public void run() {
				// Lock order is the filesystem lock, then the cache write lock, released in
				// reverse; tidyUpCache follows the same order.
				FileUtils.FILESYSTEM_LOCK.lock();
				FileUtils.USE_LOCK = false;
				CACHE_WRITE_LOCK.lock();
				try {
					final Collection<TransactionFile> files = stateCache.get(state);
					final Iterator<TransactionFile> iterator = files.iterator();
					while (iterator.hasNext()) {
						final TransactionFile next = iterator.next();
						// doRemove must not touch the set here. While the TreeSet is being
						// iterated, removal must go through iterator.remove, or a
						// ConcurrentModificationException is thrown.
						doRemove(next, false);
						iterator.remove();
					}
				} finally {
					CACHE_WRITE_LOCK.unlock();
					FileUtils.USE_LOCK = true;
					FileUtils.FILESYSTEM_LOCK.unlock();
				}
				raiseModelStateChangedEvent(state, null);
			}
		}.start();
		return count;
	}

	/**
	 * Remove the given file from cache and file system.
	 * 
	 * @param tFile
	 *            The file to remove.
	 * @param updateStateCache
	 *            If it is <code>false</code> the state cache will not be
	 *            updated.
	 */
	private void doRemove(final TransactionFile tFile, final boolean updateStateCache) {
		// The file is deleted before its cache entries go. The write lock is reentrant, so callers
		// already holding it may pass true.
		tFile.delete();
		fileCache.remove(tFile.getName());
		if (updateStateCache) {
			CACHE_WRITE_LOCK.lock();
			try {
				stateCache.get(tFile.getTransactionState()).remove(tFile);
			} finally {
				CACHE_WRITE_LOCK.unlock();
			}
		}
	}
	
	/**
	 * Delete the oldest files on the filesystem and cache. Generate the event
	 * finished, so all old finished files will remove.
	 */
	public void cachingDeleter() {
		// Nothing runs when caching is disabled. The FINISHED change event fires only if at least
		// one file was removed.
		final boolean cleanupCacheActiv = PenClientSettings.INSTANCE.isCachingActiv();
		if (cleanupCacheActiv) {
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					final int count = tidyUpCache();
					if (count > 0) {
						raiseModelStateChangedEvent(TransactionState.FINISHED, null);
					}
				}
			}, "CachingDeleter");
			thread.start();
		}
	}

	/**
	 * Remove the oldest files in the cache and filesystem.
	 * 
	 * @return The deleted files.
	 */
	private int tidyUpCache() {
		final int maxCachingRecords = PenClientSettings.INSTANCE
				.getCachingRecords();
		int count = 0;
		FileUtils.FILESYSTEM_LOCK.lock();
		FileUtils.USE_LOCK = false;
		CACHE_WRITE_LOCK.lock();
		try {
			final SortedSet<TransactionFile> files = stateCache
					.get(TransactionState.FINISHED);
			int totalCount = files.size();
			// For example, 120 finished files with a limit of 100 give deleteCount 20, and the
			// loop removes the first 20 in the set's order. At or under the limit nothing is
			// removed.
			final int deleteCount = totalCount - maxCachingRecords;
			final Iterator<TransactionFile> iterator = files.iterator();
			while (iterator.hasNext()
					&& (totalCount - count) > maxCachingRecords) {
				final TransactionFile next = iterator.next();
				TCCLog.infoMsg("Remove %1$s (%2$s) from cache.",
						next.getName(), next.getFileChangedDate());
				doRemove(next, false);
				iterator.remove();
				count++;
				for (final ModelLoadedEventListener modelLoaded : modelLoadedListener) {
					modelLoaded.processModelCacheDeleteEvent(deleteCount,
							count);
				}
			}
		} catch (Throwable throwable) {
			// Any error stops the loop, and count still reports the files removed before it.
			TCCLog.warnMsg(throwable, "CachingDeleter can't progress data");
		} finally {
			CACHE_WRITE_LOCK.unlock();
			FileUtils.USE_LOCK = true;
			FileUtils.FILESYSTEM_LOCK.unlock();
		}
		return count;
	}
}
