/*
 * Polls a Bluetooth receive folder for files ending in .pgc and hands each one to a new
 * transaction once its size has stopped changing. start asks EventHandler to run this class
 * periodically, and each delivery to onReceive forwards to the shared FOLDER_POLL instance, which
 * scans the folder under its lock. Sizes seen on earlier polls are kept in a static map keyed by
 * absolute path. A file is processed only when it shows the same nonzero size on two consecutive
 * polls. If starting the transaction throws, the file is moved to the permanently failed folder
 * and the device vibrates.
 */
package de.telvitix.dps.penclient.android.poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import de.telvitix.base.android.utils.common.TCCLog;
import de.telvitix.base.android.utils.events.EventHandler;
import de.telvitix.base.android.utils.file.FileUtils;
import de.telvitix.base.android.utils.string.StringUtils;
import de.telvitix.dps.penclient.PenClientActionReceiver;
import de.telvitix.dps.penclient.android.controller.Transaction;
import de.telvitix.dps.penclient.android.model.FolderDirectorys;
import de.telvitix.dps.penclient.android.model.PenClientSettings;
import de.telvitix.dps.penclient.android.model.TransactionFile;
import de.telvitix.dps.penclient.android.model.TransactionState;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Folderpoll
 * 
 */
public class FolderPoll extends BroadcastReceiver {

    private static final int FOLDER_POLL_INTERVALL = 1500;
    /**
     * Static, so it guards start across every instance, while the running flag it protects belongs
     * to each instance.
     */
    private static final Lock START_LOCK = new ReentrantLock();
    /**
     * Holds the last size seen for each path. An entry is removed once its file has been handed
     * off or has failed.
     */
    private static final Map<String, Long> FILESIZE_CACHE = new HashMap<String, Long>();

    final static FileFilter PGC_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Using Locale.US keeps the lower-casing independent of the device locale, so
            // "SCAN.PGC" matches just as "scan.pgc" does.
            return pathname.getName().toLowerCase(Locale.US).endsWith(".pgc");
        }
    };

    /**
     * Serializes doPoll calls on the same instance so two overlapping polls cannot handle the same
     * file twice.
     */
    final Lock LOCK = new ReentrantLock();
    /**
     * Set by start and cleared by doPoll when no folder is configured. onReceive polls only while
     * it is true.
     */
    private boolean running = false;

    /**
     * Start the folder poll
     */
    public void start() {
        if (!this.running) {
            START_LOCK.lock();
            try {
                // Rechecked under the lock so that two concurrent callers register the periodic
                // event only once.
                if (!this.running) {
                    TCCLog.debugMsg("FolderPoll started");
                    EventHandler.runEventPeriodic("FolderPoll", FolderPoll.class, FOLDER_POLL_INTERVALL);
                    this.running = true;
                }
            } finally {
                START_LOCK.unlock();
            }
        }
    }

    /**
     * Returns true if the folder poll is running
     * 
     * @return true if running
     */
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm reaches an instance made from the manifest; the started poll is FOLDER_POLL.
        if (PenClientActionReceiver.FOLDER_POLL.isRunning()) {
            PenClientActionReceiver.FOLDER_POLL.doPoll(context);
        }
    }

    protected void doPoll(Context context) {
        String bluetoothFolderDir = PenClientSettings.INSTANCE.getBluetoothFolderDirRoot();
        if (StringUtils.isEmpty(bluetoothFolderDir)) {
            TCCLog.warnMsg("No Bluetoothfolder found.");
            // Later deliveries then skip polling until start is called again. The periodic event
            // itself is not cancelled here.
            this.running = false;
        } else {

            final File btFolder = new File(bluetoothFolderDir);
            File[] pgc;
            String fileName;
            Long fileSize;
            long newFileSize;
            this.LOCK.lock();
            try {
                pgc = btFolder.listFiles(PGC_FILTER);
                // listFiles returns null when the path is missing or cannot be read. The return
                // still runs the finally block, which unlocks.
                if (null == pgc) {
                    return;
                }
                for (File file : pgc) {
                    // Checked for each file because the folder can disappear while the loop is
                    // running.
                    if (btFolder.exists()) {
                        fileName = file.getAbsolutePath();
                        fileSize = FILESIZE_CACHE.get(fileName);
                        newFileSize = file.length();
                        TCCLog.debugMsg("FileSize: %1$s", newFileSize);
                        // Empty files are skipped without touching the cache, so a file needs two
                        // equal nonzero readings before it is handled.
                        if (newFileSize == 0) {
                            TCCLog.warnMsg("PGC File size is zero %1$s", file);
                        } else {
                            // a file is only processed once its size is unchanged since the previous poll
                            if (fileSize == null) {
                                FILESIZE_CACHE.put(fileName, newFileSize);
                            } else if (fileSize != newFileSize) {
                                FILESIZE_CACHE.put(fileName, newFileSize);
                            } else {
                                TransactionFile tFile = null;
                                try {

                                    Transaction.startNewTransaction(file);
                                } catch (Exception e) {
                                    TCCLog.warnMsg(e, "Folder poll move failed for %1$s", file);
                                    // Path in the permanently failed folder that keeps the file's
                                    // original name.
                                    final File failedFile = FolderDirectorys.getFile(TransactionState.FAILED_PERMANENTLY, file.getName());
                                    try {
                                        if (tFile != null) {
                                            tFile.setTransactionState(TransactionState.FAILED_PERMANENTLY, e.getLocalizedMessage());
                                        } else {
                                            FileUtils.moveFile(file, failedFile);
                                        }
                                    } catch (Exception e1) {
                                        TCCLog.errorMsg(e1, "FolderPoll perm move failed for %1$s", file);
                                    } finally {
                                        // Runs in the finally block, so the device vibrates
                                        // whether or not the move succeeded.
                                        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrator.vibrate(1000);
                                    }
                                } finally {
                                    // Removed whatever the outcome, so a new file that later
                                    // appears at the same path starts its size check afresh.
                                    FILESIZE_CACHE.remove(fileName);
                                }
                            }
                        }
                    } else {
                        TCCLog.warnMsg("ERROR: Bluetoothfolder not exist!");
                    }
                }
            } finally {
                this.LOCK.unlock();
            }
        }

    }

}
